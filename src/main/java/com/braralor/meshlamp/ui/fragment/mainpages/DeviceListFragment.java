/*
 * Shows devices and groups in a RecyclerView whose LinearAdapter is built from
 * CoreData.core().getLinerItems(), and passes two kinds of event back to the host: adapter network
 * switches and whether the list sits at its top. Refresh calls from outside post their work onto
 * CoreData.mHandler and do nothing once the adapter is null, which it becomes in onDestroy. The
 * scroll state saved by the scroll listener gates bulk refreshes: a whole-array refresh is dropped
 * unless the list was idle when it was requested. Both listeners are fields read at event time, so
 * they can be set before or after the view exists.
 */
package com.braralor.meshlamp.ui.fragment.mainpages;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.model.Device;
import com.braralor.meshlamp.ui.adapter.LinearAdapter;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

/**
 * is responsible for showing the list of the devices and groups
 */
public class DeviceListFragment extends BaseFragment {

    private RecyclerView mShowRecyclerView;
    private LinearAdapter mLinearAdapter;
    /**
     * Last state from onScrollStateChanged; its default of 0 matches
     * RecyclerView.SCROLL_STATE_IDLE, so bulk refreshes work before any scroll.
     */
    private int mCurrState;
    /**
     * May be null; when set, it is told on every scroll-state change whether the list is at its
     * top.
     */
    private RecycleTopListener recycleTopListener;

    public void setRecycleTopListener(RecycleTopListener recycleTopListener) {
        this.recycleTopListener = recycleTopListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);
        mShowRecyclerView = (RecyclerView) view.findViewById(R.id.show_data);
        mShowRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLinearAdapter = new LinearAdapter(CoreData.core().getLinerItems(), getActivity());
        mShowRecyclerView.setAdapter(mLinearAdapter);
        // Forwards to the listener field at click time, so a listener set later still receives the
        // event.
        mLinearAdapter.setOnNetworkSwitchListener(new LinearAdapter.OnNetworkSwitchListener() {
            @Override
            public void onNetworkSwitch() {
                if (listener != null) {
                    listener.onNetworkSwitch();
                }
            }
        });
        mShowRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                mCurrState = newState;
                int scrollYDistance = 0;//距离顶部的距离
                // With no attached children the distance stays 0, so an empty list reports being
                // at the top.
                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    scrollYDistance = recyclerView.getChildAt(0).getTop();
                }
                // Top means the first attached child starts at or below the list's top edge; for
                // example, a first row scrolled up by 40 px has top -40, so false is reported.
                if (recycleTopListener != null) {
                    recycleTopListener.onTopChanged(scrollYDistance >= 0);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return view;
    }

    private LinearAdapter.OnNetworkSwitchListener listener;

    public void setOnNetSwitchListener(LinearAdapter.OnNetworkSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public void notifyDataSetChanged(final SparseArray<Device> devices) {
        // The state is checked when the call is made, not when the runnable runs; calls during a
        // drag or fling are dropped rather than queued.
        if (mCurrState == RecyclerView.SCROLL_STATE_IDLE)
        CoreData.mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Guards against a post that runs after onDestroy cleared the adapter or before
                // onCreateView created it.
                if (mLinearAdapter == null)
                    return;
                mLinearAdapter.refreshData(devices);
            }
        });
    }

    /**
     * The lock covers only the posting; the per-item refresh itself runs later on mHandler's
     * thread.
     */
    public synchronized void notifyDataSetChanged(final Device device, final int position) {
        CoreData.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLinearAdapter != null) {
                    mLinearAdapter.refreshData(device, position);
                }
            }
        });
    }

    public void refreshAllData() {
        // Unlike the notifyDataSetChanged overloads, this runs on the caller's thread without
        // posting.
        if (mLinearAdapter != null) {
            mLinearAdapter.notifyDataSetChanged();
        }
    }

    public void refreshGroup() {
        if (mLinearAdapter != null) {
            mLinearAdapter.refreshGroup();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the adapter turns later refresh calls and already-posted runnables into no-ops.
        mLinearAdapter = null;
    }

    public void scrollToTop() {
        if (mShowRecyclerView != null){
            // Smooth scrolling changes the scroll state, so the top listener is told when the
            // scroll settles.
            mShowRecyclerView.smoothScrollToPosition(0);
        }
    }

    /**
     * Shares the fragment lock with the per-item notifyDataSetChanged, but runs directly rather
     * than through mHandler.
     */
    public synchronized void clearCurrData() {
        if (mLinearAdapter != null)
            mLinearAdapter.clearCurrData();
    }

    public interface RecycleTopListener {
        void onTopChanged(boolean isTop);
    }
}
