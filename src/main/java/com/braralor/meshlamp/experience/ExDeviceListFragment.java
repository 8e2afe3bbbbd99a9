/*
 * Hosts a vertical RecyclerView backed by an ExLinearAdapter built from
 * CoreData.core().getLinerItems(). Every adapter update is posted to CoreData.mHandler, so callers
 * on other threads reach the adapter through that handler. A full-list refresh is dropped while
 * the list is scrolling, and the latest scroll state is tracked for that check. Network-switch
 * events from the adapter are passed on to a listener set through setOnNetSwitchListener.
 * onDestroy clears the adapter, so updates that run after that do nothing.
 */
package com.braralor.meshlamp.experience;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Device;
import com.braralor.meshlamp.ui.adapter.LinearAdapter;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

public class ExDeviceListFragment extends BaseFragment {


    private ExLinearAdapter mLinearAdapter;

    private TextView tvTip;

    private RecyclerView mShowRecyclerView;

    /**
     * This holds the latest RecyclerView scroll state. It starts at 0, which is SCROLL_STATE_IDLE.
     */
    private int mCurrState = 0;

    private LinearAdapter.OnNetworkSwitchListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_device_list, container, false);

        mShowRecyclerView = (RecyclerView) rootView.findViewById(R.id.show_data);
        tvTip = (TextView) rootView.findViewById(R.id.tv_tip);
        mShowRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLinearAdapter = new ExLinearAdapter(CoreData.core().getLinerItems(), this.getActivity());
        // The forwarder reads the listener field when the event fires, so a listener set after
        // onCreateView still gets events.
        mLinearAdapter.setOnNetworkSwitchListener(new LinearAdapter.OnNetworkSwitchListener() {
            @Override
            public void onNetworkSwitch() {
                if (listener != null) listener.onNetworkSwitch();
            }
        });
        mShowRecyclerView.setAdapter(mLinearAdapter);

        mShowRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mCurrState = newState;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // The tip is shown every time the view is created.
        tvTip.setVisibility(View.VISIBLE);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public void setOnNetSwitchListener(LinearAdapter.OnNetworkSwitchListener listener) {
        this.listener = listener;
    }


    public void notifyDataSetChanged(final SparseArray<Device> devices) {
        // Scroll state is checked when the call is made, not when the post runs. A refresh that
        // arrives while scrolling is dropped, not delayed.
        if (mCurrState == RecyclerView.SCROLL_STATE_IDLE) {
            CoreData.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The adapter can be nulled by onDestroy before the posted task runs.
                    if (mLinearAdapter == null) {
                        return;
                    } else {
                        mLinearAdapter.refreshData(devices);
                    }
                }
            });
        }
    }

    /**
     * synchronized only guards the posting. Single-device updates are always posted, whatever the
     * scroll state.
     */
    public synchronized void notifyDataSetChanged(final Device device, final int type) {
        CoreData.mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mLinearAdapter != null)
                    mLinearAdapter.refreshData(device, type);
            }
        });
    }


    /**
     * Unlike the notify methods, this calls the adapter directly on the caller's thread.
     */
    public void refreshGroup() {
        if (mLinearAdapter != null) {
            mLinearAdapter.refreshGroup();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLinearAdapter = null;
    }

    public void scrollToTop() {
        if (mShowRecyclerView != null) {
            mShowRecyclerView.smoothScrollToPosition(0);
        }
    }
}
