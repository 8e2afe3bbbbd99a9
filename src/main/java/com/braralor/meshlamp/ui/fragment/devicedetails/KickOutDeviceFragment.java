/*
 * Clears the lamp mesh from a settings screen: when the start button is pressed and
 * TelinkLightService reports a login, it shows a progress dialog and, on a background runner,
 * calls MeshCommandSender.deleteDevice for each device in CoreData.mDeviceArray that is online and
 * is not the directly connected one. It then calls deleteDevice for the direct address, dismisses
 * the dialog and shows a success toast. The back row just finishes the host activity.
 */
package com.braralor.meshlamp.ui.fragment.devicedetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.common.TaskRunners;
import com.tuya.smart.common.MeshCommandSender;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Device;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

public class KickOutDeviceFragment extends BaseFragment {
    /**
     * Pause in milliseconds between successive deleteDevice calls in the loop, so the addresses go out one
     * at a time.
     */
    private static final int DELETE_DEVICE_SLEEP_TIME = 300;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kick_out_device, container, false);
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.start_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless the service reports a login; otherwise only the
                // un_connect toast appears.
                if (TelinkLightService.Instance().isLogin()) {
                    showDialog(getActivity());
                    // The loop and its sleeps run on the background runner, so the pauses never
                    // block the UI thread.
                    TaskRunners.background().post(new Runnable() {
                        @Override
                        public void run() {
                            // kick out every other online device first, the directly connected one last
                            for (int i = 0; i < CoreData.mDeviceArray.size(); i++) {
                                Device device = CoreData.mDeviceArray.valueAt(i);
                                // Offline devices and the direct address are skipped, so each
                                // sleep follows one real deleteDevice call.
                                if (CoreData.mDirectmeshAddress != device.meshAddress && device.mConnectionStatus != ConnectionStatus.OFFLINE) {
                                    MeshCommandSender.deleteDevice(device.meshAddress);
                                    try {
                                        // An interrupt is only printed; the loop carries on with
                                        // the next device.
                                        Thread.sleep(DELETE_DEVICE_SLEEP_TIME);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Sent after the loop whether or not the direct address appears in
                            // mDeviceArray.
                            MeshCommandSender.deleteDevice(CoreData.mDirectmeshAddress);
                            // No result from deleteDevice is checked, so the success toast follows
                            // every run that reaches this point.
                            dismiss();
                            showToast(R.string.success);
                        }
                    });
                } else {
                    showToast(R.string.un_connect);
                }
            }
        });
        return view;
    }
}
