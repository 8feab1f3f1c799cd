/*
 * Keeps the two views that OnlinePinEntryHandler reads while it builds the pin pad layout. One
 * view is drawn into a bitmap, and the other gives its screen position to the JSON. Both are held
 * weakly, so a getter may return null once its view is collected.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import android.view.View;

import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.pinpadviewconfigurator.BasePinPadViewConfigurator;

import java.lang.ref.WeakReference;

public class PinPadViewConfigurator implements BasePinPadViewConfigurator {
	private WeakReference<View> pinEnteredView;
	private WeakReference<View> pinEchoView;

	/**
	 * Starts with empty references, so both getters return null until a setter runs.
	 */
	public PinPadViewConfigurator() {
		this.pinEnteredView = new WeakReference<View>(null);
		this.pinEchoView = new WeakReference<View>(null);
	}

	@Override
	public void clear() {
		setPinEnteredView(null);
		setPinEchoView(null);
	}

	@Override
	public View getPinEchoView() {
		return pinEchoView.get();
	}

	@Override
	public View getPinEnteredView() {
		return pinEnteredView.get();
	}

	@Override
	public void setPinEchoView(View view) {
		this.pinEchoView = new WeakReference<View>(view);
	}

	@Override
	public void setPinEnteredView(View view) {
		this.pinEnteredView = new WeakReference<View>(view);
	}
}
