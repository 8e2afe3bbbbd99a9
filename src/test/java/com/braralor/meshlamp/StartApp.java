package com.braralor.meshlamp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.braralor.meshlamp.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start example (README): runs the app from its launcher on the lamps that -Dmeshlamp.lamps lists, prints
 * what the home screen lists and saves a picture of it as target/screenshots/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    private final String lamps = System.getProperty("meshlamp.lamps", LAMPS);

    @Override
    protected String lamps() {
        return lamps;
    }

    @Test
    public void run() throws Exception {
        MainActivity main = start();
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 470);
        System.out.println("Home screen: " + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/home.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
