package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.miralor.mopen.app.alphabetic.widget.PinnedHeaderListView;

/**
 * 功能描述 封装可更新固定头部的Adapter
 */
public abstract class PinnedHeaderAdapter extends AppListBaseAdapter implements SectionIndexer {

    /**
     * Adds a section header as the last pinned header, but only when sectionEnabled.
     */
    private boolean sectionEnabled;
    private PinnedSectionState sectionState = new PinnedSectionState();
    private SectionIndexer sectionIndexer;
    private View headerView;

    protected Context context;
    private int sectionOffset = 0;

    public PinnedHeaderAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public boolean isSectionEnabled() {
        return sectionEnabled;
    }

    public void setSectionEnabled(boolean sectionEnabled) {
        this.sectionEnabled = sectionEnabled;
    }

    /**
     * A new indexer invalidates the cached section state.
     */
    public void setSectionIndexer(SectionIndexer sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
        sectionState.reset();
    }

    @Override
    public Object[] getSections() {
        // With no indexer, one blank section is reported and position lookups return -1.
        return sectionIndexer == null ? new String[] {" "} : sectionIndexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return sectionIndexer == null ? -1 : sectionIndexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexer == null ? -1 : sectionIndexer.getSectionForPosition(position);
    }
    /**
     * 功能描述获取固定头部有多少个
     */
    @Override
    public int getPinnedHeaderCount() {
        // The section header sits after the base headers, at index count - 1.
        if (isSectionEnabled()) {
            return super.getPinnedHeaderCount() + 1;
        } else {
            return super.getPinnedHeaderCount();
        }
    }

    @Override
    public View getPinnedHeaderView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (isSectionEnabled() && position == getPinnedHeaderCount() - 1) {
            // 最后一个固定头部
            if (headerView == null) {
                // Built once and reused for every section.
                headerView = createHeaderView(context, parent);
            }
            view = headerView;
        } else {
            view = super.getPinnedHeaderView(position, convertView, parent);
        }
        return view;
    }

    @Override
    public void configurePinnedHeaders(PinnedHeaderListView listview) {
        super.configurePinnedHeaders(listview);
        if (isSectionEnabled()) {
            // Update sections iff needed
            int position = getPinnedHeaderCount() - 1;
            // The section header is hidden when there is no indexer or the list is empty.
            if (sectionIndexer == null || getCount() == 0) {
                listview.setPinnedHeaderVisible(position, false);
            } else {
                int sectionIndex = -1;
                // The item just below the top pinned headers decides the section. Subtracting the
                // list's own header views gives the adapter position.
                int listViewFlatPosition = listview.getFlatPositionForY(listview.getTotalTopPinnedHeaderHeight());
                int headersCount = listview.getHeaderViewsCount();
                int itemPosition = listViewFlatPosition - headersCount;
                // If the top item is a listadapter view
                if (0 == sectionOffset) {
                    int partitionIndex = getPositionForItem(itemPosition);
                    if (partitionIndex != -1) {
                        sectionIndex = getSectionForPosition(partitionIndex);
                    }
                }

                // -1 means the top item lies in no section, either out of range or because
                // sectionOffset is nonzero.
                if (sectionIndex == -1) {
                    listview.setPinnedHeaderVisible(position, false);
                } else {
                    View itemView = listview.getChildAt(listViewFlatPosition - listview.getFirstVisiblePosition());
                    if (itemView != null) {
                        headerView.setMinimumHeight(itemView.getMeasuredHeight());
                    }

                    // 更新标题文本
                    bindHeaderTitle(headerView, (String) sectionIndexer.getSections()[sectionIndex]);
                    // 是否为当前分区的最后一项
                    boolean isLastInSection = itemPosition == getPositionForSection(sectionIndex + 1) - 1;
                    // Example: if section 1 starts at 5, item 4 is last in section 0. This lets
                    // the list push the header up.
                    listview.configurePinnedHeader(position, listViewFlatPosition, isLastInSection);
                }
            }
        }
    }

    /**
     * 功能描述创建header view
     */
    protected abstract View createHeaderView(Context context, ViewGroup parent);

    /**
     * 功能描述 绑定title 设置view
     */
    protected abstract void bindHeaderTitle(View headerView, String section);

    public static final class PinnedSectionState {

        private int cachedPosition = -1;

        public void reset() {
            cachedPosition = -1;
        }
    }
}
