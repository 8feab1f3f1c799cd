/*
 * Builds paths inside the app's private data directory from the current package name. Each call
 * asks AppContextProvider for the context again, so a context must already be available.
 */
package com.sdk.common.services.aria;

import app.startup.AppContextProvider;

public class FilePathNativeHelper {
    public static String getRkPSpec() {
        return "/data/data/" + AppContextProvider.getContext().getPackageName() + "/files/rkl/";
    }
    public static String getCnfPSpec() {
        return "/data/data/" + AppContextProvider.getContext().getPackageName() + "/files/conffiles/";
    }
    public static String getConfSpec() {
        return "/data/data/" + AppContextProvider.getContext().getPackageName() + "/files/w5ckBkyTrb";
    }
}
