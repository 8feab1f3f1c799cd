/*
 * Holds two mutable integer resource ids, each in its own nested holder class.
 */
package app.common;

public final class AppResources {

    public static final class ResourceIdsA {

        public static int resourceId = 2131427336;

    }

    public static final class ResourceIdsB {

        public static int resourceId = 2131820620;

    }

}
