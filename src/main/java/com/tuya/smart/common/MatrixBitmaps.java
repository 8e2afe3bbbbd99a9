package com.tuya.smart.common;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.common.BitMatrix;

import java.util.Locale;

public class MatrixBitmaps {

    /**
     * Set cells become black and the rest white. Pixels are row-major at y*width+x, matching the
     * stride passed to setPixels.
     */
    public static Bitmap matrixToBitmap(BitMatrix matrix) {
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = Color.BLACK;
                } else {
                    pixels[y * width + x] = Color.WHITE;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * All four components are kept in [0:1]; hue is scaled to degrees only when the packed colour
     * is built.
     */
    public static class HsvColor {
        double[] components = new double[4];
        long argb = 0;

        /***
         *
         * @param h Hue in [0:1]
         * @param s Saturation in [0:1]
         * @param v Value in [0:1]
         * @param a Alpha in [0:1]
         */
        public HsvColor(double h, double s, double v, double a) {
            super();
            setHsva(h, s, v, a);
        }

        public HsvColor(double h, double s, double v) {
            this(h, s, v, 1f);
        }

        /**
         * Leaves every component at 0 and argb at 0 (transparent black).
         */
        @Deprecated
        public HsvColor() {
            super();

        }

        /***
         * Set new HSVA value.
         * @param h Hue in [0:1]
         * @param s Saturation in [0:1]
         * @param v Value in [0:1]
         * @param a Alpha in [0:1]
         */
        public void setHsva(double h, double s, double v, double a) {
            components[0] = h;
            components[1] = s;
            components[2] = v;
            components[3] = a;

            // Clamp components to [0:1].
            for (int i = 0; i < components.length; i++) {
                if (components[i] > 1f)
                    components[i] = 1f;
                else if (components[i] < 0f)
                    components[i] = 0f;
            }

            // Truncates rather than rounds: alpha 0.5 gives 127.
            int alpha = (int) (components[3] * 255);
            float[] hsv = {(float) (h * 360), (float) s, (float) v};
            // The int colour is widened into a long; the getters cast it back to int to recover
            // the packed ARGB.
            argb = Color.HSVToColor(alpha, hsv);
        }

        /***
         * @return Red component in [0:255]
         */
        public int getRed() {
            return Color.red((int) argb);
        }

        /***
         * @return Green component in [0:255]
         */
        public int getGreen() {
            return Color.green((int) argb);
        }

        /***
         * @return Blue component in [0:255]
         */
        public int getBlue() {
            return Color.blue((int) argb);
        }

        /***
         * @return ARGB color in Android int form.
         *
         * Obtain color components using Color.alpha(), Color.blue() , Color.red() , Color.green().
         */
        public int getArgb() { return (int) argb; }


        /***
         * @return Hue component in [0:1]
         */
        public double getHue() {
            return components[0];
        }

        /***
         * @return Saturation component in [0:1]
         */

        public double getSaturation() { return components[1]; }

        /***
         * @return Value component in [0:1]
         */

        public double getValue() {
            return components[2];
        }

        /***
         * @return Alpha component in [0:1]
         */

        public double getAlpha() {
            return components[3];
        }

        @Override
        public String toString() {
            // %4f sets a minimum width of 4; precision stays at the default of six decimals. The
            // final B label prints the value component.
            String format = "A:%4f / R: %x G:%x B:%x / H:%4f S:%4f B:%4f";
            return String.format(Locale.getDefault(),
                    format,
                    getAlpha(),
                    getRed(), getGreen(), getBlue(),
                    getHue(), getSaturation(), getValue()
            );
        }
    }
}
