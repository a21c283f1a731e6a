package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miralor.mopen.app.R;
import com.miralor.mopen.app.alphabetic.widget.PinnedHeaderListView;
import com.miralor.mopen.app.models.AppInfo;

import java.util.List;

/**
 * 功能描述
 */
public abstract class AppListBaseAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderSource {

    /**
     * A single list of apps with one pinned header slot that subclasses can extend.
     */
    private final Context context;
    private boolean headerEnabled;
    private int count = 0;
    List<AppInfo> apps;
    private boolean[] pinnedFlags;

    public AppListBaseAdapter(Context context) {
        this.context = context;
    }

    public boolean isHeaderEnabled() {
        return headerEnabled;
    }

    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
    }

    @Override
    public int getPinnedHeaderCount() {
        // Always one slot here. Subclasses add their own on top.
        return 1;
    }

    protected boolean isPinnedAt(int position) {
        return isHeaderEnabled();
    }



    @Override
    public View getPinnedHeaderView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void configurePinnedHeaders(PinnedHeaderListView listview) {
        // Starts at size, so the hiding loop covers only headers below any the bottom pass places.
        int lastHeaderIndex = 1;
        if (isHeaderEnabled()) {
            int size = 1;
            // Reallocated only when the header count changes.
            if (pinnedFlags == null || pinnedFlags.length != size) {
                pinnedFlags = new boolean[size];
            }

            for (int i = 0; i < size; i++) {
                boolean pinned = isPinnedAt(i);
                pinnedFlags[i] = pinned;
                if (!pinned) {
                    listview.setPinnedHeaderVisible(i, true);
                }
            }

            int headersCount = listview.getHeaderViewsCount();

            int currentHeaderIndex = -1;
            int heightOffset = 0;
            // The top pass stacks pinned headers from y = 0, each adding its height to the offset.
            // Only index 0 is ever placed.
            for (int i = 0; i < size; i++) {
                if (pinnedFlags[i]) {
                    int flatPosition = listview.getFlatPositionForY(heightOffset);
                    flatPosition -= headersCount;

                    if (i > 0) {
                        break;
                    }

                    listview.setPinnedHeaderPosition(i, heightOffset, false);
                    heightOffset += listview.getPinnedHeaderHeight(i);
                    currentHeaderIndex = i;
                }
            }

            int height = listview.getHeight();
            int bottomHeightOffset = 0;
            // The bottom pass walks from the last index down to just above the last top-placed
            // header. With one header placed at the top, it does not run.
            for (int i = size; --i > currentHeaderIndex; ) {
                if (!pinnedFlags[i]) {
                    continue;
                }

                int flatPosition = listview.getFlatPositionForY(height - bottomHeightOffset);
                flatPosition -= headersCount;
                if (flatPosition < 0 || i <= 0) {
                    break;
                }

                bottomHeightOffset += listview.getPinnedHeaderHeight(i);
                listview.setPinnedHeaderAt(i, height - bottomHeightOffset, false);
                lastHeaderIndex = i;
            }

            // Headers between the top and bottom groups are hidden.
            for (int i = currentHeaderIndex + 1; i < lastHeaderIndex; i++) {
                if (!pinnedFlags[i]) {
                    continue;
                }

                listview.setPinnedHeaderVisible(i, false);
            }
        }
    }

    @Override
    public int getPinnedHeaderState(int position) {
        return 0;
    }

    protected void updateCount() {
        count = apps == null ? 0 : apps.size();
    }

    /**
     * Recomputed on every call, so it follows changes made directly to apps.
     */
    @Override
    public int getCount() {
        updateCount();
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getAppInfo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setApps(int page, List<AppInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    /**
     * Positions map one to one. Anything outside 0 to count - 1 returns -1.
     */
    public int getPositionForItem(int itemIndex) {
        updateCount();
        int count = getCount();
        return (itemIndex >= 0 && itemIndex < count) ? itemIndex : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        updateCount();
        int count = getCount();
        // Out-of-range positions throw instead of binding.
        if (position < 0 || position >= count) {
            throw new ArrayIndexOutOfBoundsException(position);
        }
        View view = createItemView(position, convertView, parent);

        if (view == null) {
            throw new NullPointerException("View should not be null, partition: 0 position: " + position);
        }
        return view;
    }

    private View createItemView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = ItemViewHolder.obtain(context, convertView, R.layout.item_applist, parent);
        bindItem(holder, position);
        return holder.getItemView();
    }

    public void bindItem(ItemViewHolder holder, int position) {
        AppInfo info = apps.get(position);
        holder.setText(R.id.index, info.index).
                setText(R.id.app_name, (String) info.name).
                setImageDrawable(R.id.app_icon, info.icon).setChecked(R.id.app_ischeck, info.isCheck);
        // A cloneCount of 2 or more hides the checkbox and shows the limit marker. Both branches
        // set every view because rows are recycled.
        if (info.cloneCount >= 2) {
            holder.findView(R.id.app_ischeck).setVisibility(View.INVISIBLE);
            holder.findView(R.id.tv_max).setVisibility(View.VISIBLE);
            ((TextView) holder.findView(R.id.app_name)).setTextColor(context.getResources().getColor(R.color.text_color2));
        } else {
            holder.findView(R.id.app_ischeck).setVisibility(View.VISIBLE);
            holder.findView(R.id.tv_max).setVisibility(View.INVISIBLE);
            ((TextView) holder.findView(R.id.app_name)).setTextColor(context.getResources().getColor(R.color.text_color1));
        }
        // The index label shows on the first row and wherever the index differs from the previous
        // row's. This depends on apps being sorted by bucket. info.index must not be null.
        if (position == 0) {//如果是第一个条目的话
            holder.findView(R.id.index).setVisibility(View.VISIBLE);
        } else {
            String tempIndex = apps.get(position - 1).index;//比较前一个的index
            if (!info.index.equals(tempIndex)) {
                holder.findView(R.id.index).setVisibility(View.VISIBLE);
            } else {
                holder.findView(R.id.index).setVisibility(View.INVISIBLE);
            }
        }
    }

    public AppInfo getAppInfo(int position) {
        // Returns null when no list is set. An out-of-range position still throws.
        return apps != null ? apps.get(position) : null;
    }
}
