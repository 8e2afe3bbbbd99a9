package com.tuya.smart.common;

/**
 * Makes the parameters of a scan.
 */
public class ScanParameterFactory {

    public static ScanParameters create() {
        return new ScanParameters();
    }
}
