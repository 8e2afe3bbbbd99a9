/*
 * Loads bitmaps from the app's assets: the picker icons under "chooseIcon" and a named group icon
 * under "groups". The four path fields point into external storage and are computed once, when the
 * class loads. Both loaders print and swallow IOException instead of throwing it.
 */
package com.tuya.smart.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.braralor.meshlamp.model.CoreData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public  class IconUtils {
    private static String groupsDir = Environment.getExternalStorageDirectory().toString() + "/meshlamp/groups";
    private static String roomDir = Environment.getExternalStorageDirectory().toString() + "/meshlamp/room";
    private static String allDevicesDir = Environment.getExternalStorageDirectory().toString() + "/meshlamp/alldevices";
    private static String userIconDir = Environment.getExternalStorageDirectory().toString() + "/neu/userIcon";

    public static List<Bitmap> loadChooseIcons() {
        List<Bitmap> bitmaps = null;
        try {
            // The listing supplies only the count; files are then opened as 0.png, 1.png and so
            // on, so the folder must hold exactly that sequence. If an open fails, the loop stops
            // and the partly filled list is returned; an empty or unlistable folder gives null.
            String[] fileNames = CoreData.context.getAssets().list("chooseIcon");
            if (fileNames != null && fileNames.length > 0) {
                bitmaps = new ArrayList<>();
                for (int i = 0; i < fileNames.length; i++) {
                    InputStream in = CoreData.context.getAssets().open("chooseIcon/" + i + ".png");
                    // A file that does not decode adds a null entry to the list.
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    bitmaps.add(bitmap);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmaps;
    }

    public static Bitmap loadGroupIcon( Context context,String fileName) {
        Bitmap bitmap = null;
        try {
            // Returns null when the asset is missing or fails to decode.
            InputStream in = context.getAssets().open("groups/" + fileName);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
