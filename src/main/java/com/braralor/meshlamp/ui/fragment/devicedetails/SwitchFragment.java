/*
 * Builds the page from the hosting activity's intent extras: the mesh address, the connection
 * status and the is_switch flag. The name is looked up in CoreData.mDeviceArray by that address.
 * Turning the switch sends an on/off command to the same address through MeshCommandSender, and
 * the back view finishes the activity.
 */
package com.braralor.meshlamp.ui.fragment.devicedetails;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.common.MeshCommandSender;

/**
 * Page of a mains switch or socket (ThirdContentActivity page SWITCH): its name, kind and an on/off
 * control. An offline device shows the reminder and cannot be switched.
 */
public class SwitchFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_switch, container, false);
        Intent intent = getActivity().getIntent();
        // A missing extra gives address 0.
        final int address = intent.getIntExtra("mCurrMeshAddress", 0);
        // A missing status counts as OFFLINE, so the page starts disabled with the reminder shown.
        int status = intent.getIntExtra("connect_status", ConnectionStatus.OFFLINE.getValue());
        boolean offline = status == ConnectionStatus.OFFLINE.getValue();
        ((TextView) view.findViewById(R.id.tv_device_name)).setText(CoreData.mDeviceArray.get(address).name);
        ((TextView) view.findViewById(R.id.tv_device_kind)).setText(
                intent.getBooleanExtra("is_switch", false) ? R.string.strong_switch : R.string.strong_socket);
        view.findViewById(R.id.tv_offline).setVisibility(offline ? View.VISIBLE : View.GONE);
        SwitchCompat onOff = view.findViewById(R.id.swc_on_off);
        // Only ON shows as checked, and any other status starts unchecked.
        onOff.setChecked(status == ConnectionStatus.ON.getValue());
        onOff.setEnabled(!offline);
        // The listener is attached after setChecked, so the initial state sends no command.
        onOff.setOnCheckedChangeListener((button, on) -> MeshCommandSender.sendOnOff(address, on));
        view.findViewById(R.id.ll_back_view).setOnClickListener(v -> getActivity().finish());
        return view;
    }
}
