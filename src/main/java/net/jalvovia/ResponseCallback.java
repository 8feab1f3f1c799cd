/*
 * Receives a request outcome: onData with a status and raw bytes, or onError with a status and a
 * text message.
 */
package net.jalvovia;

public interface ResponseCallback {

    public void		onData		(int 						status,
                                     byte[] 					response);
    public void		onError		(int							status,
                                     String 					response);

}
