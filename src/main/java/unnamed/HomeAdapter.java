package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.models.CacheModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功能描述:主界面适配器
 */
public class HomeAdapter extends BaseListAdapter<CacheModel> implements CacheCallback {

    /**
     * The list this adapter edits and reports positions against. setAppItems replaces it and hands
     * the new list to the base class.
     */
    private List<CacheModel> appItems = new ArrayList<>();
    public HomeAdapter(Context context, List<CacheModel> items, int resId) {
        super(context, items, resId);
    }

    public void addItem(CacheModel cacheModel) {
        appItems.add(cacheModel);
        // The item is appended, so its position is the new last index: size - 1.
        notifyItemInserted(appItems.size() - 1);
    }

    public void removeItem(CacheModel cacheModel) {
        // Matches by equals. When nothing was removed, no refresh is sent.
        if (appItems.remove(cacheModel)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void bindItem(ItemViewHolder holder, final CacheModel model) {
        Logger.log("LaunchpadAdapter", "userId=" + model.getUserId() + ",position=" + holder.getLayoutPosition());
        Logger.log("NotifyCount",""+model.getNotifyCount());
        // INVISIBLE rather than GONE, so a zero count still keeps the badge's space.
        holder.findView(R.id.item_notify_count).setVisibility(model.getNotifyCount() == 0 ? View.INVISIBLE : View.VISIBLE);
        // 100 and above collapse to "99+". For example, 150 shows "99+" and 42 shows "42".
        holder.setText(R.id.item_notify_count, model.getNotifyCount() < 100 ? (model.getNotifyCount() + "") : "99+");
        // The badge background follows the digit count of the text: under 10 uses one, 10 to 99
        // uses two, 100 and up uses three.
        if (model.getNotifyCount()<10){
            holder.setBackgroundResource(R.id.item_notify_count,R.drawable.home_notice_one);
        }else if (model.getNotifyCount()>9&&model.getNotifyCount()<100){
            holder.setBackgroundResource(R.id.item_notify_count,R.drawable.home_notice_two);
        }else if (model.getNotifyCount()>99){
            holder.setBackgroundResource(R.id.item_notify_count,R.drawable.home_notice_three);
        }


        // An icon already on the model wins. Only entries with a tracking link fall through to
        // loading one.
        if (model.getIcon() != null) {
            holder.setImageDrawable(R.id.item_app_icon, model.getIcon());
        } else //广告读取加载的icon
            if (model.getTracking_link() != null) {
                ImageView imageView = (ImageView) holder.findView(R.id.item_app_icon);
                if (model.getIcon_link() != null) {
                    ApiManager.getImageLoader().get(model.getIcon_link(), new ImageLoader.ImageListener() {

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isCached) {
                            // A cell reused for another entry meanwhile keeps that entry's icon.
                            if (response.getBitmap() != null) {
                                // The loaded bitmap is kept on the model, so later binds take the
                                // first branch and skip the load.
                                model.setIcon(new BitmapDrawable(response.getBitmap()));
                                if (holder.getItem() == model) {
                                    imageView.setImageDrawable(model.getIcon());
                                }
                            } else if (holder.getItem() == model) {
                                imageView.setImageResource(R.drawable.ad_icon_default);
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError reason) {
                            if (holder.getItem() == model) {
                                imageView.setImageResource(R.drawable.ad_icon_default);
                            }
                        }
                    });
                } else {
                    // With no icon link, the icon comes from AppInfoRegistry.appIcons, keyed by
                    // package.
                    imageView.setImageDrawable(context.getResources().getDrawable(AppInfoRegistry.appIcons.get(model.getPkg())));
                }
            }

        holder.setText(R.id.item_app_name, model.getName());
        // Any user id other than 0 gets the second row background.
        if (model.getUserId() != 0) {
            holder.itemView.setBackgroundResource(R.drawable.home_app_bg_second);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.home_app_bg);
        }
    }


    public List<CacheModel> getItems() {
        return appItems;
    }

    /**
     * 功能描述:获取显示item集合
     */
    public List<CacheModel> getVisibleItems() {
        // Returns a new list without the entries that have a tracking link. It is empty when there
        // are none.
        List<CacheModel> list=new ArrayList<>();
        if (appItems!=null&&appItems.size()>0){
            for (CacheModel model:appItems){
                if (model.getTracking_link()==null){
                    list.add(model);
                }
            }
        }
        return list;
    }

    public void setAppItems(List<CacheModel> orginList) {
        if (appItems != null && appItems != orginList) {
            // Clears the old list in place, so a caller still holding it from getItems sees it
            // emptied. The same list handed back is kept as it is.
            appItems.clear();
        }
        appItems = orginList;
        setItems(appItems);
        notifyDataSetChanged();
    }

    @Override
    public void onModelChanged(CacheModel cacheModel) {
        refreshItem(cacheModel);
    }

    public void removeItemAt(int position) {
        appItems.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Adjacent swaps shift everything in between by one, which is what notifyItemMoved describes.
     * For example, moving 1 to 3 turns [A,B,C,D] into [A,C,D,B].
     */
    public void moveItem(int fromPos, int toPos) {
        //move item in `from` position to `to` position.
        if (fromPos < toPos) {
            for (int i = fromPos; i < toPos; i++) {
                Collections.swap(appItems, i, i + 1);
            }
        } else {
            for (int i = fromPos; i > toPos; i--) {
                Collections.swap(appItems, i, i - 1);
            }
        }
        notifyItemMoved(fromPos, toPos);
    }

    /**
     * 功能描述:刷新item
     *
     * @param model
     */
    public void refreshItem(CacheModel model) {
        // Matches by equals. An item that isn't in the list is ignored.
        int position = appItems.indexOf(model);
        if (position >= 0) {
            // Posting keeps the notification on the main thread whichever thread calls this. The
            // index is captured now, not when the post runs.
            ThreadUtils.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }
    }
}
