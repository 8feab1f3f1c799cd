package com.sdk.common.services.aria;

import com.sdk.common.logics.common.staterouter.StateRouter;

/**
 * Builds paths under the app's private data directory from the package name. The first two paths
 * end with a slash and the third does not.
 */
public class FilePathNativeHelper {
    public static String getRkPSpec() {
        return "/data/data/" + StateRouter.getInstance().getGlobalManager().s().g().getPackageName() + "/files/rkl/";
    }
    public static String getCnfPSpec() {
        return "/data/data/" + StateRouter.getInstance().getGlobalManager().s().g().getPackageName() + "/files/conffiles/";
    }
    public static String getConfSpec() {
        return "/data/data/" + StateRouter.getInstance().getGlobalManager().s().g().getPackageName() + "/files/w5ckBkyTrb";
    }
}
