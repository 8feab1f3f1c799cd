/*
 * Single callback for a back-press event; StateRouter.init installs DefaultActivityListener as its
 * implementation.
 */
package com.sdk.common.logics.common.staterouter;

public interface BackPressListener {

    void onBackPressed();
}
