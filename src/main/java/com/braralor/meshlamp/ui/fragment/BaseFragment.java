/*
 * Base class for the app's fragments, giving them toast helpers and one reusable custom dialog.
 * Toasts use the application-wide CoreData.context rather than the fragment's activity, and the
 * int overload posts through CoreData.mHandler. showDialog creates the dialog lazily and reuses it
 * on later calls, and onDestroy dismisses it.
 */
package com.braralor.meshlamp.ui.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.CoreData;
import com.braralor.meshlamp.ui.activity.BaseActivity;

public class BaseFragment extends Fragment {


    /**
     * Built on the first showDialog call with the context given then. Later calls reuse it, even
     * if they pass a different context.
     */
    private AlertDialog mDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void showToast(String msg, boolean isLongTime) {
        Toast.makeText(CoreData.context, msg, isLongTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void showToast(String msg) {
        Toast.makeText(CoreData.context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(final int id) {
        // Posted to CoreData.mHandler. The text is read from CoreData.context when the runnable
        // runs, so the fragment need not be attached then.
        CoreData.mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CoreData.context, CoreData.context.getString(id), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showDialog(Context context) {
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(context).create();
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
        // The custom layout and background are applied to the window after show, on every call,
        // even when the dialog was already showing.
        Window window = mDialog.getWindow();
        window.setContentView(R.layout.login_network_custom_dialog_view);
        window.setBackgroundDrawable(new BitmapDrawable());
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public BaseActivity getBaseActivity() {
        // The cast throws ClassCastException if the host is not a BaseActivity, and it returns
        // null while the fragment is detached.
        return (BaseActivity) getActivity();
    }

    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog from outliving the fragment.
        dismiss();
        super.onDestroy();
    }
}
