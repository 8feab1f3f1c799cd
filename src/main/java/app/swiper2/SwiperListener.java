/*
 * Callbacks through which a controller reports device plug events, card progress, transaction
 * data, results and errors; SwiperController calls some of these methods.
 */
package app.swiper2;

public interface SwiperListener {
	public void onSerialNumber(String sn);
	/**
	 * The sixteen values are matched by position only, so callers must keep this order.
	 */
	public void onTransactionData(String version,
							String pci,
							String ksn,
							int encType,
							int ksnVersion,
							int encData,
							String encTrack2,
							String hashData,
							String randomKey,
							String randomKeyEnc,
							String dataHashFlag,
							String dataHash,
							String track2SN,
							boolean isIcCard,
							String pinBlock,
							String pinKeyMdk_kcv);
	public void onResult(int type, byte[] data, byte[] tlv);
	public void onInit();
	public void onReady();
	public void onInputRequested();
	public void onUserCancel();
	public void onTimeout();
	/**
	 * In SwiperController: 1 means a device or protocol error, 2 a failed magnetic read, 3 a
	 * rejected or failed sale, 4 an unexpected card type, and 5 a declined online result.
	 */
	public void onError(int code, String message);
	public void onCancelled();
	public void onWaitCard();
	public void onCardStart();
	public void onCardPresented();
	public void onCardRemove();
	public void onIccStart();
	public void onWait();
	public void onEnd();
	public void onDevicePlugIn();			// device plugged in
	public void onDevicePlugOut();		// device plugged out
	
	public void onProgress(int percent);
	public void onStatusChange();
	
	public void onSwipeCardTimeout();
	public void onSwipeDone();
	public void onFinish();
	
	public void onPinDone();
	public void onWaitPin();
	public void onPinEntry();
	public void onStarted();
}
