/*
 * Lets callers store, read and wait for the current activity and a context; ActivityTracker
 * implements it with weak references.
 */
package ui.activity;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.TimeUnit;

public interface ActivityController {
    AppCompatActivity waitForActivity(Long millis, TimeUnit unit);
    void setActivity(AppCompatActivity activity);
    AppCompatActivity getActivity();
    Context getContext();
    void setContext(Context ctx);
}
