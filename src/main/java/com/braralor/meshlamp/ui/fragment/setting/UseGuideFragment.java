/*
 * Lists how-to topics and links each one to a video. Seven rows go to onClick, which picks a
 * title, tip text and video link for the row and hands them to popWindow. popWindow shows a bottom
 * popup whose video area opens that link. Three other rows go to clickListener, which skips the
 * popup and opens the video link directly through a view intent. The back row finishes the host
 * activity.
 */
package com.braralor.meshlamp.ui.fragment.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.common.AppHelper;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

public class UseGuideFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout rlInitialSetup;
    private RelativeLayout rlDashBoard;
    private RelativeLayout rlAddDevice;
    private RelativeLayout rlControlWarm;
    private RelativeLayout rlControlRgb;
    private RelativeLayout rlControlScenes;
    private RelativeLayout rlManageNetwork;
    private RelativeLayout rlCreateGroup;
    private RelativeLayout rlNameFixture;
    private RelativeLayout rlManageSystem;
    /**
     * Handles the three rows that open their video at once; url starts empty, so a tap from any
     * other view is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url = "";
            switch (v.getId()) {
                case R.id.rl_create_group:
                    url = "https://youtu.be/SHpbZNzdbHo";
                    break;
                case R.id.rl_name_a_fixture:
                    url = "https://youtu.be/v0I0V-j06fM";
                    break;
                case R.id.rl_manage_system:
                    url = "https://youtu.be/mZZSFcBC9bw";
                    break;
            }
            if (!url.isEmpty()) {
                Intent intent = new Intent();
                // This action string is the standard view action, so Android picks an installed
                // app that can open the web link.
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                // This is the fragment's own startActivity, so it works only while the fragment is
                // attached to its activity.
                startActivity(intent);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_use_guide, container, false);
        initView(view);
        return view;
    }

    /**
     * Finds every row, then splits them between the two listeners: popup rows use this fragment,
     * and direct-video rows use clickListener.
     */
    private void initView(View view) {
        rlInitialSetup = view.findViewById(R.id.rl_initial_setup);
        rlDashBoard = view.findViewById(R.id.rl_dash_board);
        rlAddDevice = view.findViewById(R.id.rl_add_device);
        rlControlWarm = view.findViewById(R.id.rl_control_warm);
        rlControlRgb = view.findViewById(R.id.rl_control_rgb);
        rlControlScenes = view.findViewById(R.id.rl_control_scenes);
        rlManageNetwork = view.findViewById(R.id.rl_manage_network);
        rlCreateGroup = view.findViewById(R.id.rl_create_group);
        rlNameFixture = view.findViewById(R.id.rl_name_a_fixture);
        rlManageSystem = view.findViewById(R.id.rl_manage_system);

        rlInitialSetup.setOnClickListener(this);
        rlDashBoard.setOnClickListener(this);
        rlAddDevice.setOnClickListener(this);
        rlControlWarm.setOnClickListener(this);
        rlControlRgb.setOnClickListener(this);
        rlControlScenes.setOnClickListener(this);
        rlManageNetwork.setOnClickListener(this);
        rlCreateGroup.setOnClickListener(clickListener);
        rlNameFixture.setOnClickListener(clickListener);
        rlManageSystem.setOnClickListener(clickListener);

        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back row closes the host activity obtained through BaseFragment.
                getBaseActivity().finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case below overwrites all three values; the tip text comes from string resources,
        // while the title and link are fixed literals.
        String content = "null";
        String title = "null";
        String url = "null";
        switch (v.getId()) {
            case R.id.rl_initial_setup:
                title = "After Initial";
                url = "https://youtu.be/nPhHc1lUcfU";
                content = getString(R.string.tip_initial_setup);
                break;
            case R.id.rl_dash_board:
                title = "DashBoard";
                url = "https://youtu.be/s9x24jVDG9o";
                content = getString(R.string.tip_bashboard);
                break;
            case R.id.rl_add_device:
                title = "Add Device";
                url = "https://youtu.be/K5RW8Lp5xo8";
                content = getString(R.string.tip_add_device);
                break;
            case R.id.rl_control_warm:
                title = "Control Panel for White Light";
                url = "https://youtu.be/1wg2vWLZUP0";
                content = getString(R.string.tip_panel_warm);
                break;
            case R.id.rl_control_rgb:
                title = "Control Panel for RGB Light";
                url = "https://youtu.be/zkl5ofijXnk";
                content = getString(R.string.tip_panel_color);
                break;
            case R.id.rl_control_scenes:
                title = "Control Panel for Scenes";
                url = "https://youtu.be/Nf5cpzqj9F0";
                content = getString(R.string.tip_panel_scene);
                break;
            case R.id.rl_manage_network:
                title = "Network Management Panel";
                url = "https://youtu.be/K5RW8Lp5xo8";
                content = getString(R.string.tip_network_manage);
                break;
        }

        // Each tap inflates and shows a new popup anchored to the tapped row.
        popWindow(v, title, content, url);
    }

    /**
     * True from the moment popWindow builds a popup until that popup's dismiss listener clears it.
     */
    private boolean isShowPop = false;

    private void popWindow(View v, String title, String content, String url) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_layout_guide_tip, null);
        // Width is the full screen width; the quarter-screen height given here is replaced on the
        // next line by WRAP_CONTENT, so the popup is as tall as its content.
        final PopupWindow pop = new PopupWindow(view, AppHelper.getScreenWidth(getActivity()), AppHelper.getScreenHeight(getActivity()) / 4);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, together with setOutsideTouchable below, lets a touch outside the
        // popup dismiss it.
        pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.add_new_network_custom_dialog));
        isShowPop = true;
        pop.setOutsideTouchable(true);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowPop = false;
            }
        });
        pop.setAnimationStyle(R.style.MyPopupWindow_anim_style);

        TextView tvContent = view.findViewById(R.id.tv_content);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        LinearLayout llVideo = view.findViewById(R.id.ll_video);

        tvTitle.setText(title);
        tvContent.setText(content);

        // The close icon dismisses the popup, which also runs the dismiss listener that resets
        // isShowPop.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        // An empty string means no video, and the tap is ignored.
        llVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url.isEmpty()) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        // lift the popup by the offset from the helper when it reports one is needed
        if (AppHelper.hasNoHardwareKeys(getActivity())) {
            // With Gravity.BOTTOM the y offset is measured up from the bottom edge, so the popup
            // rises by exactly the helper's navigation-bar height; in the other branch it sits
            // flush at the bottom.
            pop.showAtLocation(v, Gravity.BOTTOM, 0, AppHelper.getNavigationBarHeight(getActivity()));
        } else {
            pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }
}
