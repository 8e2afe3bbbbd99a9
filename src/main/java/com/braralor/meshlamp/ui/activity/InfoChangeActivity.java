/*
 * Shows one fragment, picked by the "page_type" intent extra, and hides the soft keyboard when a
 * touch starts outside the focused text field. The activity registers itself with CoreData under
 * its simple class name in onCreate and removes that entry in onDestroy.
 */
package com.braralor.meshlamp.ui.activity;

import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.tuya.smart.common.StatusBarUtils;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.ui.fragment.AlarmFragment;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.ui.fragment.GroupAlarmFragment;
import com.braralor.meshlamp.ui.fragment.changeinfo.ChangeInfoFragment;
import com.braralor.meshlamp.ui.fragment.devicedetails.KickOutDeviceFragment;

public class InfoChangeActivity extends BaseActivity{
    private BaseFragment mCurrFragment;
    private FragmentTransaction mTransaction;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_change);
        StatusBarUtils.setStatusBarColor(this,getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // The transaction begins before the switch and is committed once a fragment is picked,
        // replacing whatever the container held.
        this.mTransaction = this.getSupportFragmentManager().beginTransaction();
        // A missing extra gives 0. Only types 1, 2, 3 and 6 set a fragment, so callers must pass one
        // of those.
        int type = this.getIntent().getIntExtra("page_type", 0);
        switch (type) {
            default:
                break;
            case 1:
                this.mCurrFragment = new GroupAlarmFragment();
                break;
            case 2:
                this.mCurrFragment = new ChangeInfoFragment();
                break;
            case 3:
                this.mCurrFragment = new AlarmFragment();
                break;
            case 6:
                this.mCurrFragment = new KickOutDeviceFragment();
                break;
        }
        mTransaction.replace(R.id.activity_info_change, mCurrFragment);
        mTransaction.commit();
        CoreData.addActivity(this,InfoChangeActivity.class.getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the start of a gesture is checked, so a drag that begins inside the field and moves
        // out of it does not close the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = this.getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                // v is non-null here, because isShouldHideInput returns false for a null view.
                hideSoftInput(v.getWindowToken());
            }
        }
        // The event is always passed on, so the touch still reaches the views after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * rectangle in the window. For a field at left 40, top 200, 300 wide and 100 high, a touch at
     * (50, 250) keeps the keyboard and a touch at (50, 320) hides it.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 多种隐藏软件盘方法的其中一种
     */
    private void hideSoftInput(IBinder token) {
        // A view that is not attached has no window token, and then nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CoreData.removeActivity(InfoChangeActivity.class.getSimpleName());
    }
}
