/*
 * Base RecyclerView adapter that inflates every row from one layout id and leaves only the
 * per-item binding to subclasses. Creation runs onCreateViewHolder → createItemViewHolder →
 * ItemViewHolder.create. Binding runs onBindViewHolder → bindViewHolder, which stores the item on
 * the holder before calling bindItem.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {
    protected Context context;
    protected List<T> items;
    protected int layoutId;

    /**
     * The holder already carries the item through setItem when this runs.
     */
    abstract public void bindItem(ItemViewHolder viewHolder, T item);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds only for holders built by createItemViewHolder, so overriding it to
        // return another holder type breaks binding.
        bindViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public BaseListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    /**
     * Replaces the list reference only; it does not notify the RecyclerView of the change.
     */
    protected void setItems(List<T> items) {
        this.items = items;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return ItemViewHolder.create(context, this.layoutId, parent);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return this.items == null ? 0 : this.items.size();
    }

    public void bindViewHolder(ItemViewHolder holder, int position) {
        T item;
        if (this.items != null) {
            item = this.items.get(position);
        } else {
            item = null;
        }
        holder.setItem(item);
        bindItem(holder, item);
    }
}
