// Stand-in for the elink mPOS SDK callback com.elink.sdk.callback.DownloadCallback (not available here); the adapter calls none of its members.
package com.elink.sdk.callback;

public interface DownloadCallback {
}
