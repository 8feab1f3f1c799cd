// Stand-in for the USDK (com.usdk.apiservice) vector printer: keeps the text and images of each job it printed.
package com.usdk.apiservice.aidl.vectorprinter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class UVectorPrinter {
    /** Status: 0 ready; 240 paper out; 243 overheated. */
    public int status = 0;
    /** What each finished job printed: text blocks, and "[image WxH]" for images. */
    public final List<String> printed = new ArrayList<>();
    private final List<String> pending = new ArrayList<>();
    private Bundle config;

    public synchronized void init(Bundle config) throws RemoteException {
        this.config = config;
    }

    public synchronized void addText(Bundle format, String text) throws RemoteException {
        pending.add(text);
    }

    public synchronized void addImage(Bundle format, Bitmap bitmap) throws RemoteException {
        pending.add("[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
    }

    public synchronized int getStatus() throws RemoteException {
        return status;
    }

    public void startPrint(final OnPrintListener listener) throws RemoteException {
        final List<String> job;
        synchronized (this) {
            job = new ArrayList<>(pending);
            pending.clear();
        }
        new Thread(() -> {
            try {
                listener.onStart();
                if (status != 0) {
                    listener.onError(status, "printer status " + status);
                    return;
                }
                synchronized (UVectorPrinter.this) {
                    printed.add(String.join("", job));
                }
                listener.onFinish();
            } catch (RemoteException ignored) {
            }
        }).start();
    }
}
