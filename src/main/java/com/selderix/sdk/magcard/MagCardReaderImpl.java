/*
 * Polls a magnetic-stripe reader for a swipe and reports the parsed track data to a
 * MagCardListener. searchCard opens the reader, builds a HandlerThread with its WorkHandler, and
 * posts a read request plus an optional timeout message. The handler starts a polling thread that
 * reads the strip buffer into a Bundle and posts success or failure back. Each outcome stops
 * polling, cancels the pending timeout and calls the listener on the handler thread. stopSearch
 * clears the listener, posts a stop, quits the looper and closes the reader; searchCard must run
 * first for the handler to exist.
 */
package com.selderix.sdk.magcard;

import android.device.MagManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.dallafen.client.IntLogHelper;
import com.selderix.file.logfile;
import com.selderix.sdk.insertcard.StringBuilderLogger;
import com.selderix.sdk.magcard.listener.MagCardListener;

import app.logging.LogHelper;

/**
 * 磁条卡设备
 * 提供对磁条卡进行寻卡操作；以及执行停止寻卡操作
 * 也能执行设备开启和关闭操作
 */


public class MagCardReaderImpl {
	private MagManager MAGReader;
	public static MagCardReaderImpl mMagCardReader = null;
	/**
	 * Set by WorkHandlerThread.startThread and cleared by stopSearch; the poller copies it into a
	 * local before posting so a concurrent clear cannot break the send.
	 */
	private WorkHandler mWorkHandler;
	private WorkHandlerThread mWorkHandlerThread;
	private static final String TAG = "SELDERIX_printLog===>MagCardReaderImpl";
	private MagCardListener mOnSearchMagCardListener;

	public static MagCardReaderImpl getInstance() {
		 if (mMagCardReader == null) {
			 mMagCardReader = new MagCardReaderImpl();
		 }
		return mMagCardReader;
	}

	/**
	 * The reader is created on the first open or close and reused after that.
	 */
	private void enableCardReader(boolean isOpen) {
	        if (MAGReader == null) {
	            MAGReader = new MagManager();
	        }
	    if (isOpen) {
	        MAGReader.open();
	    } else {
	        MAGReader.close();
	    }
	}

	public class WorkHandlerThread extends HandlerThread {
		private Looper myLooper;
		/**
		 * getLooper blocks until the started thread has its looper, so startThread can build the
		 * handler immediately afterwards.
		 */
		public WorkHandlerThread(String name) {
			super(name);
			this.start();
			this.myLooper = this.getLooper();
		}
		public void startThread() {
			mWorkHandler = new WorkHandler(myLooper);
		}
	};

	public class WorkHandler extends Handler {

		private final Object cardReadEvent = new Object();
		/**
		 * Volatile because the poller loops on it while the handler thread clears it.
		 */
		private volatile boolean cardReadNotified = false;
		/**
		 * The first poller is built up front; after each outcome it is set to null and rebuilt by
		 * cardFeedback.
		 */
		private CardNotifyThread CardNotify = new CardNotifyThread();
		public static final int MESSAGE_CARD_READ = 1;
		public static final int MESSAGE_STOP_WORK = 2;
		public static final int MESSAGE_MSRCARD_DATA_OK = 3;
		public static final int MESSAGE_MSRCARD_DATA_FAIL = 4;
		public static final int MESSAGE_SHOW_READ_CARD = 5;
		public static final int MESSAGE_READ_TIMEOUT = 6;

		public class CardNotifyThread extends Thread {
			private CardNotifyThread() {
			}

			public void run() {
				// Loops without sleeping, and reads the strip only when checkCard returns 0, until
				// the flag is cleared.
				while (cardReadNotified == true) {
					if (MAGReader.checkCard() == 0) {
						int dataLen = 0;
						Bundle mAAMMagCard = null;
						if (MAGReader.getAllStripInfo(stripInfo) > 0) {
							logfile.printLog(TAG + "===stripInfo read");
							mAAMMagCard = new Bundle();
							mAAMMagCard.putString("TRACK1", "");
							mAAMMagCard.putString("TRACK2", "");
							mAAMMagCard.putString("TRACK3", "");
							mAAMMagCard.putString("PAN", "");
							mAAMMagCard.putString("EXPIRED_DATE", "");
							mAAMMagCard.putString("SERVICE_CODE", "");
							String track1 = "", track2 = "", track3 = "";
							// Buffer layout: the track-1 length is at index 1 and its data starts
							// at 2. The track-2 length is at 3+len1 with data at 4+len1. The
							// track-3 length is at 5+len1+len2 with data at 6+len1+len2. With
							// lengths 10 and 20, track 3's length is at index 35.
							dataLen = stripInfo[1];
							if (dataLen != 0) {
								track1 = new String(stripInfo, 2, dataLen);
								mAAMMagCard.putString("TRACK1", track1);
							}

							byte strlen2 = stripInfo[3 + dataLen];
							if (strlen2 != 0)
								track2 = new String(stripInfo, 4 + dataLen, strlen2);

							mAAMMagCard.putString("TRACK2", track2.trim());
							if (TextUtils.isEmpty(track2)) {
								byte strlen3 = stripInfo[5 + dataLen + strlen2];
								if (strlen3 != 0)
									track3 = new String(stripInfo, 6 + dataLen + strlen2, strlen3);
								mAAMMagCard.putString("TRACK3", track3.trim());
							} else {
								// Splits track 2 at '='. For "1234567890=25121010", the PAN is
								// "1234567890", strlen is 11, the expiry is substring 11 to 15
								// ("2512") and the service code is 15 to 18 ("101").
								int pos = track2.indexOf("=");
								if (pos != -1) {
									String pan = track2.substring(0, pos);
									int strlen = pos + 1;
									String expirationDate = track2.substring(strlen);
									if (TextUtils.isEmpty(expirationDate)) {
										mAAMMagCard.putString("EXPIRED_DATE", "");
										mAAMMagCard.putString("SERVICE_CODE", "");
									} else {
										// Fewer than 4 characters after '=' leave both fields
										// empty; 4 to 6 characters give an expiry but no service
										// code.
										if (track2.length() < strlen + 4) {
											mAAMMagCard.putString("EXPIRED_DATE", "");
											mAAMMagCard.putString("SERVICE_CODE", "");
										} else {
											String expDate = track2.substring(strlen, strlen + 4);
											mAAMMagCard.putString("EXPIRED_DATE", expDate);
											if (track2.length() < strlen + 7) {
												mAAMMagCard.putString("SERVICE_CODE", "");
											} else {
												String serviceCode = track2.substring(strlen + 4, strlen + 7);
												mAAMMagCard.putString("SERVICE_CODE",serviceCode);
											}
										}
									}
									mAAMMagCard.putString("PAN", pan);
								} else {
									mAAMMagCard.putString("PAN", "");
									mAAMMagCard.putString("EXPIRED_DATE", "");
									mAAMMagCard.putString("SERVICE_CODE", "");
								}

								byte strlen3 = stripInfo[5 + dataLen + strlen2];
								if (strlen3 != 0)
									track3 = new String(stripInfo, 6 + dataLen + strlen2, strlen3);
								mAAMMagCard.putString("TRACK3", track3.trim());
							}
							logfile.printLog(TAG + "===onCardSwiped");
							// Cleared before posting, so the continue below exits the while loop
							// and the thread ends.
							cardReadNotified = false;
							WorkHandler handler = mWorkHandler;
							if (handler != null) {
								Message msg = handler.obtainMessage(MESSAGE_MSRCARD_DATA_OK);
								msg.obj = mAAMMagCard;
								handler.sendMessage(msg);
							}
							continue;
						} else {
							// A failed strip read also ends polling and is reported as an error.
							cardReadNotified = false;
							WorkHandler handler = mWorkHandler;
							if (handler != null) {
								handler.sendEmptyMessage(MESSAGE_MSRCARD_DATA_FAIL);
							}
						}
					}
				}
			}
		}

		byte[] stripInfo = new byte[1024];

		/**
		 * Under the lock, returns if a poll is flagged or the thread is alive; otherwise it sets
		 * the flag and starts the poller.
		 */
		private void cardFeedback() {
			synchronized (cardReadEvent) {
				if (CardNotify == null) {
					CardNotify = new CardNotifyThread();
				} else if (cardReadNotified == true || CardNotify.isAlive() == true) {
					logfile.printLog(TAG + "===CardNotify is working " + cardReadNotified);
					return;
				}
				if (CardNotify != null) {
					cardReadNotified = true;
					CardNotify.start();
				}
			}
		}

		public WorkHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			IntLogHelper.appendIntAndLog(new StringBuilder().append(TAG)
					.append("===handleMessage Sub Thread ID------------>").append(Thread.currentThread().getId())
					.append("--msg----------->"), msg.what);

			switch (msg.what) {

			case MESSAGE_MSRCARD_DATA_OK:
				// Cancels the pending timeout so onTimeout cannot follow a successful read.
				removeMessages(MESSAGE_READ_TIMEOUT);
				cardReadNotified = false;
				synchronized (cardReadEvent) {
					if (CardNotify != null) {
						CardNotify.interrupt();
						CardNotify = null;
					}
				}

				android.os.Bundle data = (android.os.Bundle) msg.obj;
				if (mOnSearchMagCardListener != null) {
					try {
						mOnSearchMagCardListener.onSuccess(data);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case MESSAGE_CARD_READ:
				cardFeedback();
				break;

			case MESSAGE_STOP_WORK:
				removeMessages(MESSAGE_READ_TIMEOUT);
				cardReadNotified = false;
				synchronized (cardReadEvent) {
					if (CardNotify != null) {
						CardNotify.interrupt();
						CardNotify = null;
					}
				}
				break;

			case MESSAGE_MSRCARD_DATA_FAIL:
				removeMessages(MESSAGE_READ_TIMEOUT);
				cardReadNotified = false;
				synchronized (cardReadEvent) {
					if (CardNotify != null) {
						CardNotify.interrupt();
						CardNotify = null;
					}
				}
				if (mOnSearchMagCardListener != null) {
					try {
						mOnSearchMagCardListener.onError(90,"");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			// Every final outcome clears the flag and drops the poller, so the next
			// MESSAGE_CARD_READ builds a fresh thread.
			case MESSAGE_READ_TIMEOUT:
				cardReadNotified = false;
				synchronized (cardReadEvent) {
					if (CardNotify != null) {
						CardNotify.interrupt();
						CardNotify = null;
					}
				}
				if (mOnSearchMagCardListener != null) {
					try {
						mOnSearchMagCardListener.onTimeout();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	/**
	 * The listener is replaced on every call, and the handler thread is built only once. The
	 * timeout is in seconds, so 30 becomes a 30000 ms delay, and 0 or less means no timeout.
	 */
	public void searchCard(int timeout, MagCardListener listener) throws RemoteException {
		mOnSearchMagCardListener = listener;
		if (mWorkHandlerThread == null) {
			mWorkHandlerThread = new WorkHandlerThread("MAG-CARD");
			mWorkHandlerThread.startThread();
		}
		enableCardReader(true);
		// Drops an earlier search's timer so that it cannot fire during this search.
		mWorkHandler.removeMessages(WorkHandler.MESSAGE_READ_TIMEOUT);
		Message msg = Message.obtain(mWorkHandler, WorkHandler.MESSAGE_CARD_READ);
		mWorkHandler.sendMessage(msg);
		StringBuilderLogger.appendAndLog(new StringBuilder(), TAG, "===searchCard timeout", timeout);
		if (timeout > 0) {
			mWorkHandler.sendEmptyMessageDelayed(WorkHandler.MESSAGE_READ_TIMEOUT, timeout * 1000);
		}
	}

	/**
	 * The listener is nulled first, so results already queued reach no callback. The stop message
	 * is queued before quitSafely, so it is still handled. The next searchCard builds a new
	 * thread.
	 */
	public void stopSearch() throws RemoteException {
		LogHelper.appendAndLog(new StringBuilder(), TAG, "===stopSearch");
		mOnSearchMagCardListener = null;
		if (mWorkHandlerThread != null && mWorkHandler != null) {
			Message msg = Message.obtain(mWorkHandler, WorkHandler.MESSAGE_STOP_WORK);
			mWorkHandler.sendMessage(msg);
		}
		if (mWorkHandlerThread != null) {
			mWorkHandlerThread.getLooper().quitSafely();
			mWorkHandler = null;
			mWorkHandlerThread.interrupt();
			mWorkHandlerThread = null;
		}
		enableCardReader(false);
	}

}
