/*
 * Hosts one of three fragments, chosen by the "page_type" extra, inside the activity_setting
 * container. The activity adds itself to CoreData's activity registry under its simple class name
 * in onCreate and removes itself in onDestroy.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.tuya.smart.common.StatusBarUtils;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.ui.fragment.GroupTimeEditFragment;
import com.braralor.meshlamp.ui.fragment.TimeEditFragment;
import com.braralor.meshlamp.ui.fragment.setting.SettingFragment;

public class SettingActivity extends BaseActivity {
    private BaseFragment mCurrFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StatusBarUtils.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        CoreData.addActivity(this, SettingActivity.class.getSimpleName());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Intent intent = getIntent();
        // A missing extra gives 0, the settings page; 1 is the time editor and 2 the group time
        // editor. Any other value leaves mCurrFragment null when it is passed to replace.
        switch (intent.getIntExtra("page_type", 0)) {
            case 0:
                mCurrFragment = new SettingFragment();
                break;
            case 1:
                mCurrFragment = new TimeEditFragment();
                break;
            case 2:
                mCurrFragment = new GroupTimeEditFragment();
                break;
        }
        ft.replace(R.id.activity_setting, mCurrFragment);
        ft.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same key that onCreate used to register this activity.
        CoreData.removeActivity(SettingActivity.class.getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
