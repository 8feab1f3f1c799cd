/*
 * Two-way outcome callback: onSuccess with no data, or onError with the Throwable behind the
 * failure.
 */
package com.torrovik.cardterminal.hal;

public interface InitCallback {

   void onSuccess();
   void onError(Throwable th);

}
