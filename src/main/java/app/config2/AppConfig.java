/*
 * Holds an Intent and a Navigator next to the activity that the ActivityHolder superclass
 * receives, with getters and setters for both. Each constructor hands the activity to super first,
 * and toString reads both fields through their getters.
 */
package app.config2;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import go.ActivityHolder;

import nav.Navigator;

public class AppConfig extends ActivityHolder {
    public Intent intent;
    public Navigator router;

    /**
     * Leaves intent and router null until setIntent and setRouter are called.
     */
    public AppConfig(AppCompatActivity activity) {
        super(activity);
    }

    public AppConfig(AppCompatActivity activity, Intent intent, Navigator Nav) {
        super(activity);
        this.intent = intent;
        this.router = Nav;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(final Intent intent) {
        this.intent = intent;
    }

    public void setRouter(final Navigator Nav) {
        this.router = Nav;
    }

    public Navigator getRouter() {
        return this.router;
    }

    @Override
    public String toString() {
        return "AppConfig(intent=" + this.getIntent() + ", router=" + this.getRouter() + ")";
    }
}
