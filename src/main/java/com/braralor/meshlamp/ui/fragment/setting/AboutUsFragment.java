/*
 * Builds the about screen: after inflating the layout, it looks up the rows and attaches click
 * handlers that finish the activity, open the website, start an email, place a phone call, or show
 * a QR code popup. initView must run before initListener, because the listeners are attached to
 * fields that initView assigns. A long press on the popup image starts SaveQrCodeTask, which
 * writes the bitmap as a PNG under external storage on a worker thread and reports the outcome in
 * a toast on the main thread. onStart fills the version label from the PackageManager.
 */
package com.braralor.meshlamp.ui.fragment.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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

import java.io.File;
import java.io.FileOutputStream;

/**
 * is responsible for showing the about us information
 */

public class AboutUsFragment extends BaseFragment {

    /**
     * This and the view fields below are looked up in initView; each is null until then.
     */
    private LinearLayout mLlBackView;
    /**
     * Display version information
     */
    private TextView mTvVersionInfo;
    private RelativeLayout mWeChat,mRlWebsites,mRlEmail,mRlIphone;
    /**
     * Kept so the WeChat click handler can anchor the popup to the fragment's root view.
     */
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_about_us, container, false);
        // Must come before initListener, which would otherwise call setOnClickListener on null
        // fields.
        initView(mView);
        initListener();

        return mView;
    }

    private void initListener(){
            mWeChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopWindow(mView);
                }
            });

            mLlBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

        mRlWebsites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://www.lamp-vendor.example/"));
                startActivity(intent);
            }
        });

        mRlEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("mailto:support@lamp-vendor.example");
                String[] email = {"support@lamp-vendor.example"};
                // The mailto URI sets the recipient, and the same address is also added as a CC
                // extra.
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra(Intent.EXTRA_CC, email);
                startActivity(intent);
            }
        });

        mRlIphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent();
                // ACTION_CALL dials directly instead of opening the dialer, which on Android needs
                // the CALL_PHONE permission.
                intent.setAction("android.intent.action.CALL");
                intent.setData(Uri.parse("tel:800-555-0100"));
                startActivity(intent);
            }
        });
    }

    /**
     * show the qr code image
     *
     * @param anchor
     */
    private void PopWindow(View anchor) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.qr_code_img, null);
        int screenWidth = AppHelper.getScreenWidth(getActivity());
        // The popup is square, as wide and as tall as the screen. The local is effectively final,
        // so the cancel listener below can capture it.
        PopupWindow mPopupWindow = new PopupWindow(contentView, screenWidth, screenWidth);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.share_network_custom_dialog));
        // Together with the background drawable set above, this lets a tap outside the popup
        // dismiss it.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        ImageView mQrCodeImg = (ImageView) contentView.findViewById(R.id.qr_code_img);
        // Decoded again each time the popup opens; the bitmap is final so the long-click listener
        // can capture it, and a null decode skips the save.
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.doonne_wechat_logo);
        mQrCodeImg.setImageBitmap(bitmap);
        mQrCodeImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                /**
                 * Long press the picture to save you to your phone
                 */
                if (bitmap != null) {
                    new SaveQrCodeTask().execute(bitmap);
                }
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        RelativeLayout cancel = (RelativeLayout) contentView.findViewById(R.id.close_share_network);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        // Without hardware keys, the popup is lifted by the navigation bar height so it sits above
        // the on-screen buttons; otherwise its offset is 0.
        if (AppHelper.hasNoHardwareKeys(getActivity())) {
            mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, AppHelper.getNavigationBarHeight(getActivity()));
        } else {
            mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }


    /**
     * Takes the bitmap as input, reports no progress, and returns the message to show in a toast.
     */
    class SaveQrCodeTask extends AsyncTask<Bitmap, Void, String> {
        private SaveQrCodeTask() {}

        @Override
        protected String doInBackground(Bitmap... params) {
            // Runs off the main thread; only the first bitmap passed to execute is saved.
            return saveBitmap(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, which is why the toast is shown from here.
            showResult(result);
        }

        protected String saveBitmap(Bitmap... params) {
            // Overwritten on both the success path and the failure path.
            String saveRes = "";
            try {
                String storepath = Environment.getExternalStorageDirectory().toString();
                File dir = new File(storepath + "/qrcode");
                // The mkdirs result is not checked; if the folder cannot be created, opening the
                // stream throws and the catch returns the failure message.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The file name is fixed, so each save replaces the previous qrcode.png.
                File f = new File(dir.getAbsolutePath(), "qrcode" + ".png");
                FileOutputStream out = new FileOutputStream(f);
                try {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    params[0].compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } finally {
                    // Closes the stream even when compress or flush throws; the exception still
                    // reaches the outer catch.
                    out.close();
                }
                // The message is the success string followed by the file's path.
                saveRes = getResources().getString(R.string.success_photo) + f;
                // Asks the media scanner to index the new file so it shows up in the gallery; the
                // path is built the same way as f.
                MediaScannerConnection.scanFile(getActivity(), new String[]{dir.getAbsoluteFile() + "/" + "qrcode" + ".png"}, null, null);
            } catch (Exception e) {
                // Every exception, including a storage permission failure, becomes the same
                // failure message.
                saveRes = getResources().getString(R.string.save_photo_fail);
            }
            return saveRes;
        }

        protected void showResult(String result) {
            super.onPostExecute(result);
            showToast(result, false);
        }
    }



    private void initView(View view) {
        mWeChat = (RelativeLayout) view.findViewById(R.id.we_chat_number);
        mLlBackView = (LinearLayout) view.findViewById(R.id.ll_back_view);
        mTvVersionInfo = (TextView) view.findViewById(R.id.app_info_version);
        mRlWebsites = (RelativeLayout) view.findViewById(R.id.rl_websites) ;
        mRlEmail = (RelativeLayout) view.findViewById(R.id.rl_email);
        mRlIphone = (RelativeLayout) view.findViewById(R.id.rl_iphone);
    }

    @Override
    public void onStart() {
        super.onStart();
        PackageManager manager = getActivity().getPackageManager();
        try {
            PackageInfo packageInfo = manager.getPackageInfo(getActivity().getPackageName(), 0);
            // Read in onStart, so the label is refreshed each time the fragment becomes visible;
            // the label shows "V " followed by the package's versionName.
            mTvVersionInfo.setText("V "+packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package should always succeed; if it does not, the error is
            // logged and the label keeps its layout text.
            e.printStackTrace();
        }
    }

}
