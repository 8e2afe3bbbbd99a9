/*
 * Shows the settings screen: it inflates the layout, binds its rows, and sends each row tap to
 * another activity or closes the host. The use-guide switch is restored from AppPrefs when the
 * view is built and written back on every toggle. onStart refreshes the current network name from
 * CoreData each time the fragment becomes visible. onCreateView must call initView before
 * initListener, because the listeners are attached to fields that initView fills.
 */
package com.braralor.meshlamp.ui.fragment.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.common.AppPrefs;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.experience.ExMainActivity;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.ui.activity.InfoChangeActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

/**
 * setting page
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout mEnterNetworkSetting;
    private RelativeLayout mRlMoreInfo;
    LinearLayout mLlBackView;
    private TextView mTvDone;
    private TextView mTvCurrentNetWorkName;
    private RelativeLayout mRlDemo;
    private RelativeLayout mRlClearDevice;
    /**
     * Use-guide toggle whose checked state mirrors AppPrefs; initView restores it and the listener
     * set in initListener saves each change.
     */
    private SwitchCompat swcUseGuide;
    private RelativeLayout mRlSupport;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        // Order matters here: initView restores the switch before initListener attaches its change
        // listener, so the restore does not fire the listener and save the same value again.
        initView(view);
        initListener();

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the name is refreshed after returning from the network pages;
        // with no mesh, the text view keeps its layout value.
        if (!CoreData.core().isEmptyMesh()){
            Mesh mesh=CoreData.core().getMesh();
            // A mesh carrying this fixed name is shown under the localized default-home string;
            // any other mesh shows its showName.
            if (mesh.name.equals("Fulife")){
                mTvCurrentNetWorkName.setText(getString(R.string.defalut_home));
            }else {
                mTvCurrentNetWorkName.setText(mesh.showName);
            }

        }
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        mLlBackView.setOnClickListener(this);
        mTvDone.setOnClickListener(this);
        mRlMoreInfo.setOnClickListener(this);
        mEnterNetworkSetting.setOnClickListener(this);
        mRlDemo.setOnClickListener(this);
        mRlClearDevice.setOnClickListener(this);
        mRlSupport.setOnClickListener(this);
        swcUseGuide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                swcUseGuide.setChecked(isChecked);
                // store the use-guide switch state
                AppPrefs.saveUseGuide(isChecked);
            }
        });
    }

    /**
     * 初始化view
     * @param view
     */
    private void initView(View view) {
        mEnterNetworkSetting = (RelativeLayout) view.findViewById(R.id.enter_network_setting);
        mLlBackView = view.findViewById(R.id.ll_back_view);
        mTvDone = (TextView) view.findViewById(R.id.tv_setting_done);
        mTvCurrentNetWorkName = (TextView) view.findViewById(R.id.tv_current_network_name);
        mRlMoreInfo = (RelativeLayout) view.findViewById(R.id.rl_more_setting_info);
        mRlDemo = (RelativeLayout) view.findViewById(R.id.rl_demo);
        mRlClearDevice = (RelativeLayout) view.findViewById(R.id.rl_clear_device);
        mRlSupport = (RelativeLayout) view.findViewById(R.id.rl_support);
        swcUseGuide = (SwitchCompat) view.findViewById(R.id.swc_use_guide);
        // restore the stored use-guide switch state
        if (AppPrefs.isUseGuide()) {
            swcUseGuide.setChecked(true);
        } else {
            swcUseGuide.setChecked(false);
        }

    }


    @Override
    public void onClick(View v) {
        // Each row id maps to one destination; an id with no case falls through and does nothing.
        switch (v.getId()) {
            case R.id.enter_network_setting:
                // The three ThirdContentActivity entries differ only in the page_type extra they
                // pass: 1 here, 2 for more info, and 3 for support.
                Intent intent = new Intent(getActivity(), ThirdContentActivity.class);
                intent.putExtra("page_type", 1);
                getActivity().startActivity(intent);
                break;
            // The back arrow and Done both just finish the host activity.
            case R.id.ll_back_view:
                getActivity().finish();
                break;
            case R.id.tv_setting_done:
                getActivity().finish();
                break;
            case R.id.rl_more_setting_info:
                Intent intent1 = new Intent(getActivity(), ThirdContentActivity.class);
                intent1.putExtra("page_type", 2);
                getActivity().startActivity(intent1);
                break;
            case R.id.rl_demo:
                startActivity(new Intent(getActivity(), ExMainActivity.class));
                break;
            case R.id.rl_clear_device:
                // Clearing devices goes to InfoChangeActivity instead, with page_type 6.
                Intent intent2 = new Intent(getActivity(), InfoChangeActivity.class);
                intent2.putExtra("page_type", 6);
                startActivity(intent2);
                break;
            case R.id.rl_support:
                Intent intent3 = new Intent(getActivity(), ThirdContentActivity.class);
                intent3.putExtra("page_type", 3);
                getActivity().startActivity(intent3);
                break;
        }

    }

}
