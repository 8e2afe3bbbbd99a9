/*
 * Stand-in for the Telink BLE mesh SDK (not served by any registry): firmware-update pacing
 * (delay in ms between packets, packet size in bytes).
 */
package com.telink.bluetooth.light;

public class Manufacture {

    private static Manufacture sDefault = new Builder().build();

    private final int otaDelay;
    private final int otaSize;

    private Manufacture(Builder builder) {
        otaDelay = builder.otaDelay;
        otaSize = builder.otaSize;
    }

    public static void setManufacture(Manufacture manufacture) {
        sDefault = manufacture;
    }

    public static Manufacture getDefault() {
        return sDefault;
    }

    public int getOtaDelay() {
        return otaDelay;
    }

    public int getOtaSize() {
        return otaSize;
    }

    public static class Builder {
        private int otaDelay = 10;
        private int otaSize = 128;

        public Builder setOtaDelay(int otaDelay) {
            this.otaDelay = otaDelay;
            return this;
        }

        public Builder setOtaSize(int otaSize) {
            this.otaSize = otaSize;
            return this;
        }

        public Manufacture build() {
            return new Manufacture(this);
        }
    }
}
