/*
 * Base screen for the app's activities, giving subclasses toast helpers, one reusable loading
 * dialog and a guide tip popup. Toasts are posted to the shared CoreData handler and use the app
 * context, so they can be requested from any thread. showUseTip queues a TipType on a main-looper
 * handler with a 300 ms delay. That handler turns the type into a title, a string resource body
 * and a video link, then hands them to popWindow. popWindow keeps at most one popup open through
 * the isShowPop flag. onResume lays content out behind the system bars, and onDestroy clears
 * pending work on both handlers.
 */
package com.braralor.meshlamp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tuya.smart.common.AppHelper;
import com.tuya.smart.common.AppPrefs;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;

@SuppressLint("Registered")
public class BaseActivity extends FragmentActivity {

    /**
     * Created on the first showDialog call and reused after that; dismiss only acts on it when it
     * exists and is showing.
     */
    private AlertDialog mDialog;
    /**
     * True from the moment popWindow builds a popup until that popup's dismiss listener runs.
     * While it is true, further tips are dropped, not queued.
     */
    private boolean isShowPop = false;

    /**
     * Bound to the main looper, so the popup is built on the UI thread whichever thread called
     * showUseTip. msg.obj must be a TipType, or the cast fails.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every TipType value has a case below, so these placeholders are always overwritten
            // before popWindow is called.
            String title = "null", content = "null", url = "null";

            TipType tipType = (TipType) msg.obj;
            switch (tipType) {
                case INITIAL:
                    title = "Initial Setup";
                    url = "https://youtu.be/nPhHc1IUcfU";
                    content = getString(R.string.tip_initial_setup);

                    break;
                // ADD_DEVICE and MANAGE_NETWORK share the same video link but use different body
                // strings.
                case ADD_DEVICE:
                    title = "Add Device";
                    url = "https://youtu.be/K5RW8Lp5xo8";
                    content = getString(R.string.tip_add_device);
                    break;
                case CONTROL_WARM:
                    title = "Control Panel for White Light";
                    url = "https://youtu.be/1wg2vWLZUP0";
                    content = getString(R.string.tip_panel_warm);
                    break;
                case CONTROL_SCENES:
                    title = "Control Panel for Scenes";
                    url = "https://youtu.be/Nf5cpzqj9F0";
                    content = getString(R.string.tip_panel_scene);
                    break;
                case DASHBOARD:
                    title = "DashBoard";
                    url = "https://youtu.be/s9x24jVDG9o";
                    content = getString(R.string.tip_bashboard);
                    break;
                case CONTROL_RGB:
                    title = "Control Panel for RGB Light";
                    url = "https://youtu.be/zkl5ofijXnk";
                    content = getString(R.string.tip_panel_color);
                    break;
                case MANAGE_NETWORK:
                    title = "Network Management Panel";
                    url = "https://youtu.be/K5RW8Lp5xo8";
                    content = getString(R.string.tip_network_manage);
                    break;
            }
            // Ignored if a tip popup is already on screen.
            popWindow(title, content, url);
        }
    };

    ;


    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        if (CoreData.core().getAppStatus() == -1) {
            showToast("重新启动了");
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("page_type", 9);
            startActivity(intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 19 and up the content is drawn under the status and navigation bars, with a
        // stable layout as the bars appear and hide. The flags are reapplied on every resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every pending callback and message on the shared handler, whichever screen
        // posted them, so toasts and delayed requests still queued there are dropped.
        CoreData.mHandler.removeCallbacksAndMessages(null);
        // A tip still waiting for its 300 ms would show on this closed screen's window.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * isShort picks LENGTH_SHORT, otherwise LENGTH_LONG. The toast is built with CoreData.context
     * instead of this activity.
     */
    protected void showToast(final String mesg, final boolean isShort) {
        CoreData.mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CoreData.context, mesg, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same as the two-argument form with a short duration.
     */
    public void showToast(final String mesg) {
        CoreData.mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CoreData.context, mesg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The custom layout is set after show() because AlertDialog installs its own content when
     * first shown, which would replace a layout set earlier. Each call sets the layout and
     * background again, even when the dialog was already showing.
     */
    protected void showDialog() {
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(this).create();
        }
        if (!mDialog.isShowing())
            mDialog.show();
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.login_network_custom_dialog_view);
            // A BitmapDrawable with no bitmap draws nothing, so only the custom layout's own
            // background is visible.
            window.setBackgroundDrawable(new BitmapDrawable());
        }
    }

    /**
     * Does nothing if showDialog was never called or the dialog is already closed.
     */
    protected void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Returns at once when the guide preference is off. Several calls within 300 ms each queue a
     * message, but only the first one shows while the popup stays open.
     */
    public void showUseTip(TipType tipType) {
        if (!AppPrefs.isUseGuide())
            return;
        Message msg = Message.obtain();
        msg.obj = tipType;
        handler.sendMessageDelayed(msg, 300);
    }


    private void popWindow(String title, String content, final String url) {
        if (isShowPop)
            return;
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_layout_guide_tip, null);
        // Full screen width; the quarter-height value set here is replaced by wrap content on the
        // next line, so the popup takes its layout's height.
        final PopupWindow popupWindow = new PopupWindow(contentView, AppHelper.getScreenWidth(this), AppHelper.getScreenHeight(this) / 4);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_new_network_custom_dialog));
        // Reset only by the dismiss listener. The close icon, a touch outside the popup and any
        // other dismissal all clear it, so the next tip can show.
        isShowPop = true;
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPop = false;
            }
        });
        popupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);

        TextView tvContent = contentView.findViewById(R.id.tv_content);
        TextView tvTitle = contentView.findViewById(R.id.tv_title);
        ImageView ivClose = contentView.findViewById(R.id.iv_close);
        LinearLayout llVideo = contentView.findViewById(R.id.ll_video);

        tvTitle.setText(title);
        tvContent.setText(content);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        llVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every TipType case sets a non-empty link, so this return only applies if a
                // caller passes an empty url.
                if (url.isEmpty())
                    return;
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        View parentView = getWindow().getDecorView();

        // Content is laid out behind the navigation bar (see onResume). With on-screen keys the
        // popup is raised by the bar's height so it sits above the bar. Otherwise it sits at the
        // bottom edge.
        if (AppHelper.hasNoHardwareKeys(this)) {
            popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, AppHelper.getNavigationBarHeight(this));
        } else {
            popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * Selects which guide tip the handler shows; every value has a matching case in handleMessage.
     */
    public enum TipType {


        /**
         * 初次引导
         */
        INITIAL,

        /**
         * 仪表盘
         */
        DASHBOARD,

        /**
         * 添加设备操作
         */
        ADD_DEVICE,


        /**
         * 暖灯面板操作
         */
        CONTROL_WARM,


        /**
         * rgb 灯操作
         */
        CONTROL_RGB,


        /**
         * 情景 操作
         */
        CONTROL_SCENES,

        /**
         * 网络管理操作
         */
        MANAGE_NETWORK


    }
}
