/*
 * Shows the support screen by inflating its layout, keeping it in mView and returning it; initView
 * and initListener are called in that order but have empty bodies, so no behavior is bound in
 * code.
 */
package com.braralor.meshlamp.ui.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

public class SupportFragment extends BaseFragment {
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_support,container,false);

        initView(mView);

        initListener();
        return mView;
    }


    private void initListener() {
    }

    private void initView(View view) {
    }
}
