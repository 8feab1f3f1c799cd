/*
 * Activity lifecycle hooks for a router: onResume receives the activity holder and init callback,
 * onDestroy the activity. StateRouter's defaultResume and defaultDestroy take matching arguments.
 */
package com.sdk.common.logics.common.staterouter;

import androidx.appcompat.app.AppCompatActivity;

import com.torrovik.cardterminal.hal.InitCallback;

import go.ActivityHolder;

public interface RouterLifecycle {

    void onDestroy(AppCompatActivity activity);

    void onResume(ActivityHolder config, InitCallback initCallback);
}
