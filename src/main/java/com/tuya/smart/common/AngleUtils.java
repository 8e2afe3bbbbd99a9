/*
 * Computes the angle of the point (x, y) from the positive x axis, like Math.atan2(y, x), in
 * radians, or in degrees by conversion.
 */
package com.tuya.smart.common;

public final class AngleUtils {
    public static double atan2Radians(double x, double y) {
        if (x == 0.0) {
            if (y == 0.0) {
                return 0.0;
            }
            return (y > 0.0) ? Math.PI / 2 : -Math.PI / 2;
        }

        if (x > 0.0) {
            return Math.atan(y / x);
        }

        if (x < 0.0) {
            // For x < 0 the plain arctangent lands in the wrong half-plane, so pi is added or
            // subtracted: x = -1, y = 1 gives -pi/4 + pi = 3pi/4.
            return (y >= 0.0) ? (Math.atan(y / x) + Math.PI) : (Math.atan(y / x) - Math.PI);
        }
        return 0.0;
    }

    public static double atan2Degrees(double x, double y) {
        return atan2Radians(x, y) * 180.0 / Math.PI;
    }
}
