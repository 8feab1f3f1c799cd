package com.tormerix.base.application;

import android.content.Context;
import android.os.Build;

import app.pos.device.DeviceUtil;

/**
 * Base class of the device binders: keeps the Android context and checks the arguments of the
 * binder calls, throwing an Exception that names the argument when a check fails.
 */
public class BaseBinder {

    protected Context androidContext;

    public BaseBinder(int i) {
    }

    public void validateMinNumber(long value, String name, long min) throws Exception {
        if (value < min) {
            throw new Exception("The parameter " + name + " is less than " + min + ": " + value);
        }
    }

    public void validateMaxNumber(long value, String name, long max) throws Exception {
        if (value > max) {
            throw new Exception("The parameter " + name + " is greater than " + max + ": " + value);
        }
    }

    public void validateNull(Object value, String name) throws Exception {
        if (value == null) {
            throw new Exception("The parameter " + name + " is null");
        }
    }

    public void validateEqual(int value, String name, int expected) throws Exception {
        if (value != expected) {
            throw new Exception("The parameter " + name + " must be " + expected + ": " + value);
        }
    }

    public void validateInclude(int value, String name, int[] allowed) throws Exception {
        for (int a : allowed) {
            if (a == value) {
                return;
            }
        }
        throw new Exception("The parameter " + name + " is not supported: " + value);
    }

    public void validateSdkVersion(String version) throws Exception {
        DeviceUtil.checkSdkVersionAtLeast(version);
    }

    public void validateW9110() throws Exception {
        if (Build.MODEL != null && Build.MODEL.contains("W9110")) {
            throw new Exception("This function is not supported on the W9110");
        }
    }
}
