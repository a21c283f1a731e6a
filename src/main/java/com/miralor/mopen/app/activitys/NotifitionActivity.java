/*
 * Lists the items of the home screen's launcher adapter in a RecyclerView, each row drawn with
 * item_notifition through NotifyModeAdapter. initData sets up the list, and initListeners fills it
 * or shows a hint when there are no items.
 */
package com.miralor.mopen.app.activitys;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.miralor.mopen.app.R;
import com.miralor.mopen.app.common.base.BaseActivity;
import com.miralor.mopen.app.home.HomeActivity;
import com.miralor.mopen.app.models.CacheModel;

import java.util.List;

import unnamed.NotifyModeAdapter;

public class NotifitionActivity extends BaseActivity{
    private RecyclerView notifyList;
    @Override
    protected void initData() {
        setContentView(R.layout.activity_notifition);
        notifyList = (RecyclerView) findViewById(R.id.lv_notify);
        notifyList.setHasFixedSize(true);
        notifyList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListeners() {
        titleView.setText(R.string.drawer_Notifications);
        // Reads the static adapter held by HomeActivity; if that adapter were null this line would
        // throw before the empty check.
        List<CacheModel> models = HomeActivity.launcherAdapter.getItems();
        if(models == null || models.size() == 0){
            showHint();
        }else {
            notifyList.setAdapter(new NotifyModeAdapter(this,models
                    ,
                    R.layout.item_notifition));
        }


    }


}
