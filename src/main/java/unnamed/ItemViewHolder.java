/*
 * A view holder for RecyclerView that can also be reused from a convertView, since the holder is
 * stored as the row view's tag. Child views are looked up once per id and cached in a SparseArray.
 * Fluent setters cast the cached view to the type they need and return the holder, so calls can be
 * chained.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder<T> extends RecyclerView.ViewHolder {
    private T item;
    private SparseArray<View> views;
    private Context context;

    public ItemViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        // obtain depends on this tag to get the holder back from a recycled convertView.
        this.itemView.setTag(this);
        this.views = new SparseArray<>();
    }

    public void setItem(T item) {
        this.item = item;
    }

    public T getItem() {
        return this.item;
    }

    public static ItemViewHolder create(Context context, int layoutId, ViewGroup parent) {
        // Inflates with attachToRoot false, so the parent's layout params apply while attaching is
        // left to the caller.
        return new ItemViewHolder(context, LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    public static ItemViewHolder obtain(Context context, View convertView, int layoutId, ViewGroup parent) {
        // A non-null convertView must come from this class, or its tag is not an ItemViewHolder.
        return convertView == null ? create(context, layoutId, parent) : (ItemViewHolder) convertView.getTag();
    }

    public View getItemView() {
        return this.itemView;
    }

    /**
     * A lookup that finds nothing stores null, so that id is searched again on the next call.
     */
    public <V extends View> V findView(int resId) {
        View result = this.views.get(resId);
        if (result == null) {
            result = this.itemView.findViewById(resId);
            this.views.put(resId, result);
        }
        // Unchecked cast: a V that doesn't match the view fails with ClassCastException in the
        // caller.
        return (V) result;
    }

    public ItemViewHolder setText(int viewId, String text) {
        ((TextView) findView(viewId)).setText(text);
        return this;
    }

    public ItemViewHolder setImageResource(int viewId, int resId) {
        ((ImageView) findView(viewId)).setImageResource(resId);
        return this;
    }

    /**
     * The view at viewId must be a TextView, because of the cast here.
     */
    public ItemViewHolder setBackgroundResource(int viewId, int resId) {
        ((TextView) findView(viewId)).setBackgroundResource(resId);
        return this;
    }

    public ItemViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ((ImageView) findView(viewId)).setImageDrawable(drawable);
        return this;
    }

    public ItemViewHolder setChecked(int viewId, boolean checked) {
        ((CheckBox) findView(viewId)).setChecked(checked);
        return this;
    }
}
