package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.lody.virtual.client.ipc.VNotificationManager;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.models.CacheModel;
import com.miralor.mopen.app.providers.BlockMsgProvider;

import java.util.List;

/**
 * 功能描述 消息管理界面的适配器
 */
public class NotifyModeAdapter extends BaseListAdapter<CacheModel> implements View.OnClickListener {

    private int screenHeight = 0;
    private View popupView = null;
    PopupWindow popupWindow = null;
    private View noneOption;
    private View badgeOption;
    private View allOption;
    /**
     * The row whose popup is open. showPopup sets it and applyBlockMode clears it.
     */
    private ItemViewHolder currentHolder = null;

    public NotifyModeAdapter(Context context, List<CacheModel> items, int resId) {
        super(context, items, resId);
        // One popup layout and one set of option listeners are shared by all rows.
        popupView = LayoutInflater.from(context).inflate(R.layout.popu_notify, null);
        screenHeight = DeviceUtils.getScreenHeight(context);
        bindOptionViews();
    }

    @Override
    public void bindItem(ItemViewHolder holder, CacheModel model) {
        // newDrawable gives each row its own drawable instance. getIcon must not be null. A user
        // id of 1 adds "(2)" to the name.
        holder.setImageDrawable(R.id.app_icon, model.getIcon().getConstantState().newDrawable()).
                setText(R.id.app_name, model.getName() + (model.getUserId() == 1 ? "(2)" : ""));
        updateModeIcon(holder, model.getBlockMode());
        holder.findView(R.id.notifition_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onModeButtonClick(holder, v);
            }
        });
    }

    private void onModeButtonClick(ItemViewHolder holder, View v) {
        showPopup(holder);
    }

    /**
     * Only modes 0, 1 and 2 set an icon. Any other value leaves whatever the recycled view showed.
     */
    private void updateModeIcon(ItemViewHolder holder, int mode) {
        if (mode == SettingsStore.BLOCK_NONE) {
            holder.setImageResource(R.id.notifition_mode, R.drawable.notifications_icon_first);

        } else if (mode == SettingsStore.BLOCK_ALL) {
            holder.setImageResource(R.id.notifition_mode, R.drawable.notifications_icon_third);

        } else if (mode == SettingsStore.BLOCK_BADGE) {
            holder.setImageResource(R.id.notifition_mode, R.drawable.notifications_icon_second);
        }
    }

    private void showPopup(ItemViewHolder holder) {
        currentHolder = holder;
        View anchor = holder.findView(R.id.notifition_mode);
        // The popup is created on first use. A popup that is already showing is dismissed so it
        // can reopen at the new anchor.
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } else {
            popupWindow = createPopupWindow();
        }
        int shift = context.getResources().getDimensionPixelOffset(R.dimen.len_14);
        int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        // 下方空间足够，则在下方弹出
        if (screenHeight - loc[1] > anchor.getHeight() + popupWindow.getHeight()) {
            // Shows below the anchor when the space from the anchor's top to the screen bottom
            // exceeds anchor plus popup height. Otherwise it is shifted up by the popup height.
            // The x offset lines up the right edges plus shift. For example, an anchor 100 wide and
            // a popup 440 wide give shift - 340.
            popupWindow.showAsDropDown(anchor, shift + (anchor.getWidth() - popupWindow.getWidth()), 4);
        } else { // 否则向上弹出
            popupWindow.showAsDropDown(anchor, shift + (anchor.getWidth() - popupWindow.getWidth()), 4 - popupWindow.getHeight());
        }
    }

    public PopupWindow createPopupWindow() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView, context.getResources().getDimensionPixelSize(R.dimen.len_440),
                    context.getResources().getDimensionPixelSize(R.dimen.len_348));

            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A background is set so that outside touches can dismiss the popup on older platform
            // versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        }
        return popupWindow;
    }

    public void bindOptionViews() {
        noneOption = popupView.findViewById(R.id.notify_none);
        badgeOption = popupView.findViewById(R.id.notify_badge);
        allOption = popupView.findViewById(R.id.notify_all);
        noneOption.setOnClickListener(this);
        badgeOption.setOnClickListener(this);
        allOption.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // none, badge and all map to BLOCK_NONE, BLOCK_BADGE and BLOCK_ALL.
        switch (v.getId()) {
            case R.id.notify_none:
                applyBlockMode(currentHolder, SettingsStore.BLOCK_NONE);
                break;
            case R.id.notify_badge:
                applyBlockMode(currentHolder, SettingsStore.BLOCK_BADGE);
                break;
            case R.id.notify_all:
                applyBlockMode(currentHolder, SettingsStore.BLOCK_ALL);
                break;
        }
    }

    public void applyBlockMode(ItemViewHolder holder, int mode) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // With no open row, a click only dismisses the popup.
        if (holder != null) {
            updateModeIcon(holder, mode);
            CacheModel model = items.get(holder.getLayoutPosition());
            model.setBlockMode(mode);
            Analytics.getInstance().recordBlockMode(model.getPkg(), model.getBlockMode());
            // BLOCK_ALL also resets the badge count. Both BLOCK_ALL and BLOCK_BADGE cancel the
            // package's current notifications.
            if (mode == SettingsStore.BLOCK_ALL) {
                model.setNotifyCount(0);
                VNotificationManager.get().cancelAllNotification(model.getPkg(), model.getUserId());
            }
            if (mode == SettingsStore.BLOCK_BADGE) {
                VNotificationManager.get().cancelAllNotification(model.getPkg(), model.getUserId());
            }
            BlockMsgProvider.blockStore.onModelChanged(model);
            // Cleared so that a later option click without a new popup changes nothing.
            currentHolder = null;
        }
    }
}
