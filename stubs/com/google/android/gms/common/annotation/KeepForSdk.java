// Stand-in for Play services' com.google.android.gms.common.annotation.KeepForSdk (Google Maven only, not
// served here): marks a class kept for the SDK; no effect here.
package com.google.android.gms.common.annotation;

public @interface KeepForSdk {
}
