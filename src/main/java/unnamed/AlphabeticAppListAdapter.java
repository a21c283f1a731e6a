package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.miralor.mopen.app.activitys.ListAppActivity;
import com.miralor.mopen.app.alphabetic.widget.AppListPinnedHeaderView;
import com.miralor.mopen.app.models.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述 应用列表adapter
 */
public class AlphabeticAppListAdapter extends PinnedHeaderAdapter {

    private boolean pinnedEnabled;
    private boolean letterIndexEnabled;

    public AlphabeticAppListAdapter(Context context) {
        super(context);
        setHeaderEnabled(true);
        setSectionEnabled(false);
    }

    /**
     * Sections are rebuilt every time a new list is set.
     */
    @Override
    public void setApps(int page, List<AppInfo> apps) {
        super.setApps(page, apps);
        onAppsLoaded(apps);
    }

    @Override
    protected View createHeaderView(Context context, ViewGroup parent) {
        return new AppListPinnedHeaderView(context, null, parent);
    }

    @Override
    protected void bindHeaderTitle(View headerView, String section) {
        ((AppListPinnedHeaderView) headerView).setSectionHeaderTitle(section);
    }

    public void setPinnedEnabled(boolean pinnedEnabled) {
        this.pinnedEnabled = pinnedEnabled;
    }

    public void setLetterIndexEnabled(boolean letterIndexEnabled) {
        this.letterIndexEnabled = letterIndexEnabled;
    }

    private void onAppsLoaded(List<AppInfo> appInfos) {
        buildSections(appInfos);
    }

    /**
     * A null list changes nothing and keeps the previous indexer. Otherwise the caller's list is
     * sorted in place by bucket.
     */
    private void buildSections(List<AppInfo> appInfos) {
        if (appInfos != null) {
            Map<Integer,String> bucketIndices = new HashMap<Integer,String>();
            Map<Integer,Integer> bucketIndexCounts = new HashMap<Integer,Integer>();
            IndexHelper indexHelper = IndexHelper.getInstance();
            for (AppInfo info : appInfos) {
                String appTag = String.valueOf(info.name).trim();
                int bucketIndex = indexHelper.getSectionIndex(appTag);
                String section = indexHelper.getSectionTitle(bucketIndex);
                info.bucketIndex = bucketIndex;
                info.index = section;
                // The first app in a bucket records its title and a count of 1. Later apps only
                // increment the count.
                if (!bucketIndices.containsKey(bucketIndex)) {
                    bucketIndices.put(bucketIndex, section);
                    bucketIndexCounts.put(bucketIndex, 1);
                } else {
                    bucketIndexCounts.put(bucketIndex, bucketIndexCounts.get(bucketIndex) + 1);
                }
            }
            // Both lists are sorted by the same bucket key, so index i in each refers to the same
            // bucket. The copy loop below depends on this.
            List<Map.Entry<Integer,String>> bucketIndicesList = new ArrayList<Map.Entry<Integer,String>>(bucketIndices.entrySet());
            Collections.sort(bucketIndicesList, new Comparator<Map.Entry<Integer, String>>() {
                @Override
                public int compare(Map.Entry<Integer, String> o1, Map.Entry<Integer, String> o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
            List<Map.Entry<Integer,Integer>> bucketIndexCountsList = new ArrayList<Map.Entry<Integer,Integer>>(bucketIndexCounts.entrySet());
            Collections.sort(bucketIndexCountsList, new Comparator<Map.Entry<Integer, Integer>>() {
                @Override
                public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });
            // Collections.sort is stable, so apps keep their incoming order within a bucket.
            Collections.sort(appInfos, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo o1, AppInfo o2) {
                    return Integer.compare(o1.bucketIndex, o2.bucketIndex);
                }
            });
            // Example: buckets {2:"B" with 3 apps, 0:"A" with 1 app} give sections ["A","B"] and
            // counts [1,3]. The context must be a ListAppActivity for the cast below.
            String[] sections = new String[bucketIndicesList.size()];
            int[] counts = new int[bucketIndicesList.size()];
            int nSections = bucketIndicesList.size();
            for (int i = 0; i < nSections; i++) {
                sections[i] = bucketIndicesList.get(i).getValue();
                counts[i] = bucketIndexCountsList.get(i).getValue();
            }
            ((ListAppActivity)context).quickIndexBar.setLetters(sections);
            // Counts are in the same order as the sorted apps, so running totals map positions to
            // sections.
            setSectionIndexer(new CountedSectionIndexer(sections, counts));
        }
    }
}
