/*
 * Shows one full-screen fragment, chosen by the integer "page_type" extra, in the
 * activity_third_content container, using a replace transaction during onCreate. The activity adds
 * itself to CoreData under its simple class name when created and removes that same key on
 * destroy. Activity results go straight to the chosen fragment, which is why that fragment is kept
 * in a field.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.tuya.smart.common.StatusBarUtils;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.SwitchFragment;
import com.braralor.meshlamp.ui.fragment.setting.AboutUsFragment;
import com.braralor.meshlamp.ui.fragment.setting.ChoseNetworkFragment;
import com.braralor.meshlamp.ui.fragment.setting.UseGuideFragment;

public class ThirdContentActivity extends BaseActivity{
    /**
     * Page type for the switch detail page; DeviceGridAdapter puts this value in "page_type" on a
     * long press of a device whose high type byte is 0xC4 or 0xC3.
     */
    public static final int SWITCH = 6;
    private BaseFragment mCurrFragment;
    private int mPageType;
    private FragmentTransaction mFragmentTransaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_third_content);
        StatusBarUtils.setStatusBarColor(this,
                getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        CoreData.addActivity(this,ThirdContentActivity.class.getSimpleName());
        // Read before setFragment, which switches on this value to pick the page.
        mPageType = getIntent().getIntExtra("page_type",0);

        setFragment();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void setFragment() {
        mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Values 3 and 4 both open the use guide page, and 6 is SWITCH.
        switch (mPageType) {
            case 1:// network cha pager
                mCurrFragment = new ChoseNetworkFragment();
                break;
            case 2:// about us page
                mCurrFragment = new AboutUsFragment();
                break;
            case 3:// use guide page
                mCurrFragment = new UseGuideFragment();
                break;
            case 4:
                mCurrFragment = new UseGuideFragment();
                break;
            case SWITCH:
                mCurrFragment = new SwitchFragment();
                break;
            default:
                break;
        }
        // replace removes any fragment already in the container before adding the new one, so only
        // one page is shown.
        mFragmentTransaction.replace(R.id.activity_third_content, mCurrFragment);
        mFragmentTransaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CoreData.removeActivity(ThirdContentActivity.class.getSimpleName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded to the fragment built in setFragment, so a result for a request that fragment
        // started comes back to it.
        mCurrFragment.onActivityResult(requestCode,resultCode,data);
    }
}
