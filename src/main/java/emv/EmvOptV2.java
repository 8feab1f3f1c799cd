/*
 * Carries 43 remote calls over Android Binder between a client and a card-handling service. Proxy2
 * writes each call's interface token and arguments into a Parcel and sends it under a numbered
 * transaction code. Stub.onTransact, on the receiving side, checks the token, reads the same
 * fields in the same order, runs its own implementation and writes the result back. Void calls
 * other than cancel and setCardConfig go one-way, so the caller neither waits nor sees a service
 * exception. Arrays, lists and bundles used for output are sent out and then overwritten in the
 * caller's own object from the reply. When transact reports a call unhandled and a fallback was
 * installed through Stub.setDefaultImpl, the proxy repeats the call on that fallback; Default
 * answers every int method with 0.
 */
package emv;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.felica.ParcelWriter;
import model.CardRequest;
import model.EmvParams;
import model.PinParams;
import model.ReadCardParams;
import model.ReadParams;
import model.TransactionParams;

import java.util.ArrayList;
import java.util.List;

public interface EmvOptV2 extends IInterface {

	/**
	 * Two-way, so the caller blocks until the service replies; the timeout travels as a 64-bit
	 * long, unlike setTimeoutMs, which carries an int.
	 */
	int setTimeout(long timeoutMs) throws RemoteException;

	/**
	 * The list is in-out: its entries are sent, and after the reply the proxy refills the same
	 * List object with the list the service handed back, so the caller must pass a modifiable
	 * list.
	 */
	int fetchTags(int type, List<String> tags) throws RemoteException;

	/**
	 * One-way, so nothing comes back from this call itself; the listener is passed as a Binder the
	 * service can call into, and a null Bundle is sent as a 0 flag.
	 */
	void startTransaction(Bundle params, EmvListener listener) throws RemoteException;

	/**
	 * One-way; tags and values travel as two separate string arrays with no length check on this
	 * side, and a null array is sent and rebuilt as null.
	 */
	void configureTags(int type, String[] tags, String[] values) throws RemoteException;

	/**
	 * Two-way; the String is sent as is, null included, and the returned int is the only result.
	 */
	int getKeyStatus(String keyIndex) throws RemoteException;

	/**
	 * One-way, so the caller neither waits nor learns whether the service accepted the value.
	 */
	void setParam(int type, String tag, String value) throws RemoteException;

	/**
	 * Two-way; a null PinParams is sent as a 0 flag and arrives at the service as null, and
	 * nothing inside the object is copied back.
	 */
	int setPinParams(PinParams params) throws RemoteException;

	/**
	 * Same wire shape as setPinParams: a nullable parcelable goes out and only an int comes back.
	 */
	int setEmvConfig(EmvParams params) throws RemoteException;

	/**
	 * One-way int setting; the call returns before the service has applied it.
	 */
	void setTransMode(int mode) throws RemoteException;

	/**
	 * One-way int setting with no result and no exception reported back.
	 */
	void setCardType(int cardType) throws RemoteException;

	/**
	 * Same in-out list handling as fetchTags but under its own transaction code, so the two calls
	 * are not interchangeable even though their signatures match.
	 */
	int readTags(int type, List<String> tags) throws RemoteException;

	/**
	 * The Bundle is output only: the proxy does not send it, the service fills a new empty Bundle,
	 * and the proxy loads that content into the caller's object.
	 */
	int getTlvData(int type, String[] tags, Bundle bundle) throws RemoteException;

	/**
	 * The output array is in-out: its bytes are sent, and the reply's bytes are copied back into
	 * the same array; its length stays what the caller allocated, so it must already be large
	 * enough for the answer.
	 */
	int encryptData(int type, String input, byte[] output) throws RemoteException;

	/**
	 * Two-way; a nullable parcelable goes out and only the int result returns.
	 */
	int startReadCard(ReadCardParams params) throws RemoteException;

	/**
	 * One-way; the aid array is written before the value array and read in that order.
	 */
	void setAids(String[] aid, String[] value) throws RemoteException;

	/**
	 * Two-way; the tag String goes out and only an int comes back.
	 */
	int getCardInfo(String tag) throws RemoteException;

	/**
	 * One-way int setting.
	 */
	void setBypassMode(int type) throws RemoteException;

	/**
	 * Unlike most void calls here this one is two-way, so the caller waits and an exception thrown
	 * by the service is rethrown to it.
	 */
	void setCardConfig(Bundle params) throws RemoteException;

	/**
	 * One-way int setting.
	 */
	void setTimeoutLimit(int limit) throws RemoteException;

	/**
	 * Two-way with no payload: the caller blocks until the service has run its cancel handler, and
	 * a service exception is rethrown.
	 */
	void cancel() throws RemoteException;

	/**
	 * One-way int setting.
	 */
	void setReadMode(int mode) throws RemoteException;

	/**
	 * Two-way call with no arguments; the int is the whole answer.
	 */
	int getStatus() throws RemoteException;

	/**
	 * One-way int setting.
	 */
	void setLogLevel(int level) throws RemoteException;

	/**
	 * One-way; the listener travels as a strong Binder reference, or as null when the caller
	 * passes null.
	 */
	void registerListener(EmvListener listener) throws RemoteException;

	/**
	 * The Bundle is in-out: its content is sent, and when the reply flags a Bundle the proxy
	 * reloads the caller's object from it; a null argument is sent as null and left untouched.
	 */
	int getCardData(Bundle bundle) throws RemoteException;

	/**
	 * Two-way; name is written before value and the stub reads them back in that order.
	 */
	int setKeyValue(String name, String value) throws RemoteException;

	/**
	 * One-way; the ints are written min first, then max, and nothing on either side of this
	 * interface checks that min is not above max.
	 */
	void setPinLength(int minLength, int maxLength) throws RemoteException;

	/**
	 * mac is in-out like encryptData's output, but the stub's reply is written by
	 * ParcelWriter.writeResult, which must lay out status, result and bytes the way the proxy
	 * reads them.
	 */
	int calcMac(int modelFlag, String[] dataTag, String[] dataValue, byte[] mac) throws RemoteException;

	/**
	 * The Bundle only goes out; unlike getCardData nothing is read back into it, so changes the
	 * service makes do not reach the caller.
	 */
	int getOnlineData(Bundle header) throws RemoteException;

	/**
	 * Two-way; a nullable parcelable goes out and an int comes back.
	 */
	int setReadParams(ReadParams params) throws RemoteException;

	/**
	 * One-way like startTransaction, but with a TransactionParams parcelable in place of a Bundle.
	 */
	void initTransaction(TransactionParams params, EmvListener listener) throws RemoteException;

	/**
	 * Two-way call with no arguments that returns a single int.
	 */
	int getVersion() throws RemoteException;

	/**
	 * The array is in-out: its bytes go out, and the reply's copy is written back into the same
	 * array, keeping its length.
	 */
	int verifyData(byte[] in) throws RemoteException;

	/**
	 * Two-way call with no arguments that returns a single int.
	 */
	int getPinStatus() throws RemoteException;

	/**
	 * Same wire shape as setPinParams but under a separate transaction code.
	 */
	int checkPin(PinParams params) throws RemoteException;

	/**
	 * value is in-out and its reply is written by ParcelWriter.writeResult; tags may be null and
	 * is then rebuilt as null on the receiving side.
	 */
	int getTlvValues(int pid, String[] tags, byte[] value) throws RemoteException;

	/**
	 * Two-way; one int goes out and one int comes back.
	 */
	int removeKey(int keyType) throws RemoteException;

	/**
	 * The array is sent but never read back, so only the int result returns to the caller.
	 */
	int decryptData(byte[] data) throws RemoteException;

	/**
	 * Two-way; a nullable parcelable goes out and only the int result returns.
	 */
	int startCardCheck(CardRequest requestParams) throws RemoteException;

	/**
	 * data goes out only, while mac is in-out; both arrays are written after the two ints, in that
	 * order.
	 */
	int calcMacWithKey(int keySrcIndex, int macMode, byte[] data, byte[] mac) throws RemoteException;

	/**
	 * One-way; the timeout is sent as an int.
	 */
	void setTimeoutMs(int timeoutMs) throws RemoteException;

	/**
	 * One-way; the array is sent whole and dataLen travels beside it as a separate int, so nothing
	 * here ties the two together.
	 */
	void setRawData(byte[] rawData, int dataLen) throws RemoteException;

	/**
	 * One-way int setting.
	 */
	void setCheckMode(int mode) throws RemoteException;

	/**
	 * Receiving end: a concrete service extends Stub, implements the interface methods and hands
	 * the object out as an IBinder, and onTransact turns each incoming Parcel back into one of
	 * those method calls.
	 */
	abstract class Stub extends Binder implements EmvOptV2 {


		/**
		 * Interface token written first into every request and checked by enforceInterface on
		 * receipt; both ends must use the same string, or every call fails before its arguments
		 * are read.
		 */
		public static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidlv2.emv.EMVOptV2";


		/**
		 * Transaction codes start at FIRST_CALL_TRANSACTION, which is 1, and rise by one per
		 * method, so startCardCheck is 1 and setRawData is 43; the service must number them
		 * identically, since a shifted code runs a different method on misread arguments.
		 */
		public static final int TRANSACTION_startCardCheck = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public static final int TRANSACTION_getCardInfo = (IBinder.FIRST_CALL_TRANSACTION + 1);

		public static final int TRANSACTION_setEmvConfig = (IBinder.FIRST_CALL_TRANSACTION + 2);

		public static final int TRANSACTION_setKeyValue = (IBinder.FIRST_CALL_TRANSACTION + 3);

		public static final int TRANSACTION_setReadParams = (IBinder.FIRST_CALL_TRANSACTION + 4);

		public static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 5);

		public static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 6);

		public static final int TRANSACTION_initTransaction = (IBinder.FIRST_CALL_TRANSACTION + 7);

		public static final int TRANSACTION_encryptData = (IBinder.FIRST_CALL_TRANSACTION + 8);

		public static final int TRANSACTION_getTlvValues = (IBinder.FIRST_CALL_TRANSACTION + 9);

		public static final int TRANSACTION_setParam = (IBinder.FIRST_CALL_TRANSACTION + 10);

		public static final int TRANSACTION_configureTags = (IBinder.FIRST_CALL_TRANSACTION + 11);

		public static final int TRANSACTION_setLogLevel = (IBinder.FIRST_CALL_TRANSACTION + 12);

		public static final int TRANSACTION_setTimeoutMs = (IBinder.FIRST_CALL_TRANSACTION + 13);

		public static final int TRANSACTION_setPinLength = (IBinder.FIRST_CALL_TRANSACTION + 14);

		public static final int TRANSACTION_setCheckMode = (IBinder.FIRST_CALL_TRANSACTION + 15);

		public static final int TRANSACTION_setTransMode = (IBinder.FIRST_CALL_TRANSACTION + 16);

		public static final int TRANSACTION_setCardType = (IBinder.FIRST_CALL_TRANSACTION + 17);

		public static final int TRANSACTION_calcMac = (IBinder.FIRST_CALL_TRANSACTION + 18);

		public static final int TRANSACTION_readTags = (IBinder.FIRST_CALL_TRANSACTION + 19);

		public static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 20);

		public static final int TRANSACTION_setTimeoutLimit = (IBinder.FIRST_CALL_TRANSACTION + 21);

		public static final int TRANSACTION_startTransaction = (IBinder.FIRST_CALL_TRANSACTION + 22);

		public static final int TRANSACTION_getCardData = (IBinder.FIRST_CALL_TRANSACTION + 23);

		public static final int TRANSACTION_startReadCard = (IBinder.FIRST_CALL_TRANSACTION + 24);

		public static final int TRANSACTION_getKeyStatus = (IBinder.FIRST_CALL_TRANSACTION + 25);

		public static final int TRANSACTION_setCardConfig = (IBinder.FIRST_CALL_TRANSACTION + 26);

		public static final int TRANSACTION_fetchTags = (IBinder.FIRST_CALL_TRANSACTION + 27);

		public static final int TRANSACTION_getPinStatus = (IBinder.FIRST_CALL_TRANSACTION + 28);

		public static final int TRANSACTION_setPinParams = (IBinder.FIRST_CALL_TRANSACTION + 29);

		public static final int TRANSACTION_checkPin = (IBinder.FIRST_CALL_TRANSACTION + 30);

		public static final int TRANSACTION_setTimeout = (IBinder.FIRST_CALL_TRANSACTION + 31);

		public static final int TRANSACTION_verifyData = (IBinder.FIRST_CALL_TRANSACTION + 32);

		public static final int TRANSACTION_removeKey = (IBinder.FIRST_CALL_TRANSACTION + 33);

		public static final int TRANSACTION_getOnlineData = (IBinder.FIRST_CALL_TRANSACTION + 34);

		public static final int TRANSACTION_getTlvData = (IBinder.FIRST_CALL_TRANSACTION + 35);

		public static final int TRANSACTION_setBypassMode = (IBinder.FIRST_CALL_TRANSACTION + 36);

		public static final int TRANSACTION_setReadMode = (IBinder.FIRST_CALL_TRANSACTION + 37);

		public static final int TRANSACTION_setAids = (IBinder.FIRST_CALL_TRANSACTION + 38);

		public static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 39);

		public static final int TRANSACTION_decryptData = (IBinder.FIRST_CALL_TRANSACTION + 40);

		public static final int TRANSACTION_calcMacWithKey = (IBinder.FIRST_CALL_TRANSACTION + 41);

		/**
		 * Last code in use; a new method needs the next free offset on both ends, and reusing an
		 * offset collides with an existing case.
		 */
		public static final int TRANSACTION_setRawData = (IBinder.FIRST_CALL_TRANSACTION + 42);

		public Stub() {
			// Registers this object under DESCRIPTOR so that asInterface, called in the same
			// process, gets the object back directly instead of a proxy.
			this.attachInterface(this, DESCRIPTOR);
		}


		/**
		 * Null gives null, a Binder in this process registered under DESCRIPTOR is returned as
		 * itself so calls skip parceling, and any other Binder is wrapped in a new Proxy2 that
		 * sends transactions.
		 */
		public static EmvOptV2 asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof EmvOptV2))) {
				return ((EmvOptV2) iin);
			}
			return new EmvOptV2.Stub.Proxy2(obj);
		}


		/**
		 * Installs the fallback shared by every Proxy2; only the first non-null impl is kept, and
		 * later calls, or a null impl, return false and change nothing.
		 */
		public static boolean setDefaultImpl(EmvOptV2 impl) {

			if ((EmvOptV2.Stub.Proxy2.sDefaultImpl == null) && (impl != null)) {
				EmvOptV2.Stub.Proxy2.sDefaultImpl = impl;
				return true;
			}
			return false;
		}


		public static EmvOptV2 getDefaultImpl() {
			return EmvOptV2.Stub.Proxy2.sDefaultImpl;
		}

		@Override
		public IBinder asBinder() {
			// The Stub object is its own Binder, so handing it out exposes onTransact to callers.
			return (this);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Holder used by the setCardConfig case alone; every other case declares its own
			// locals.
			Bundle _arg0;
			switch (code) {
				case INTERFACE_TRANSACTION: {
					// Answers the framework's descriptor query, which arrives without an interface
					// token, so no enforceInterface check is made here.
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_startCardCheck: {
					// enforceInterface throws before any argument is read when the Parcel's token
					// is not DESCRIPTOR.
					data.enforceInterface(DESCRIPTOR);
					model.CardRequest _arg0_0;
					// A leading int marks whether a parcelable follows: 0 means the caller passed
					// null and nothing more was written; any other value means the object's fields
					// follow.
					if ((0 != data.readInt())) {
						_arg0_0 = model.CardRequest.CREATOR.createFromParcel(data);
					} else {
						_arg0_0 = null;
					}
					int _result = this.startCardCheck(_arg0_0);
					// The exception status goes first so the proxy's readException finds it before
					// the proxy reads the int.
					reply.writeNoException();
					reply.writeInt(_result);
					// Returning true tells Binder the code was handled, so the proxy's transact
					// sees true and does not turn to the fallback.
					return true;
				}
				case TRANSACTION_getCardInfo: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0_1;
					_arg0_1 = data.readString();
					int _result_1 = this.getCardInfo(_arg0_1);
					reply.writeNoException();
					reply.writeInt(_result_1);
					return true;
				}
				case TRANSACTION_setEmvConfig: {
					data.enforceInterface(DESCRIPTOR);
					model.EmvParams _arg0_2;
					if ((0 != data.readInt())) {
						_arg0_2 = model.EmvParams.CREATOR.createFromParcel(data);
					} else {
						_arg0_2 = null;
					}
					int _result_2 = this.setEmvConfig(_arg0_2);
					reply.writeNoException();
					reply.writeInt(_result_2);
					return true;
				}
				case TRANSACTION_setKeyValue: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0_3;
					_arg0_3 = data.readString();
					String _arg1;
					_arg1 = data.readString();
					int _result_3 = this.setKeyValue(_arg0_3, _arg1);
					reply.writeNoException();
					reply.writeInt(_result_3);
					return true;
				}
				case TRANSACTION_setReadParams: {
					data.enforceInterface(DESCRIPTOR);
					model.ReadParams _arg0_4;
					if ((0 != data.readInt())) {
						_arg0_4 = model.ReadParams.CREATOR.createFromParcel(data);
					} else {
						_arg0_4 = null;
					}
					int _result_4 = this.setReadParams(_arg0_4);
					reply.writeNoException();
					reply.writeInt(_result_4);
					return true;
				}
				case TRANSACTION_getStatus: {
					data.enforceInterface(DESCRIPTOR);
					int _result_5 = this.getStatus();
					reply.writeNoException();
					reply.writeInt(_result_5);
					return true;
				}
				case TRANSACTION_getVersion: {
					data.enforceInterface(DESCRIPTOR);
					int _result_6 = this.getVersion();
					reply.writeNoException();
					reply.writeInt(_result_6);
					return true;
				}
				case TRANSACTION_initTransaction: {
					data.enforceInterface(DESCRIPTOR);
					model.TransactionParams _arg0_7;
					if ((0 != data.readInt())) {
						_arg0_7 = model.TransactionParams.CREATOR.createFromParcel(data);
					} else {
						_arg0_7 = null;
					}
					EmvListener _arg1_2;
					// The listener arrives as a raw Binder; EmvListener.Stub.asInterface turns it
					// into a callable object, or into null when none was sent.
					_arg1_2 = EmvListener.Stub.asInterface(data.readStrongBinder());
					this.initTransaction(_arg0_7, _arg1_2);
					// No reply is written because the proxy sends this call one-way with a null
					// reply Parcel.
					return true;
				}
				case TRANSACTION_encryptData: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_8;
					_arg0_8 = data.readInt();
					String _arg1_3;
					_arg1_3 = data.readString();
					byte[] _arg2_0;
					// The array is rebuilt here with the caller's length and written back after
					// the call, so whatever the implementation stores in it becomes the caller's
					// output.
					_arg2_0 = data.createByteArray();
					int _result_7 = this.encryptData(_arg0_8, _arg1_3, _arg2_0);
					reply.writeNoException();
					reply.writeInt(_result_7);
					reply.writeByteArray(_arg2_0);
					return true;
				}
				case TRANSACTION_getTlvValues: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_9;
					_arg0_9 = data.readInt();
					String[] _arg1_4;
					_arg1_4 = data.createStringArray();
					byte[] _arg2_1;
					_arg2_1 = data.createByteArray();
					int _result_8 = this.getTlvValues(_arg0_9, _arg1_4, _arg2_1);
					// ParcelWriter.writeResult produces the whole reply; the proxy reads it as
					// exception status, int, then byte array, so the helper must keep that order.
					ParcelWriter.writeResult(reply, _result_8, _arg2_1);
					return true;
				}
				case TRANSACTION_setParam: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_10;
					_arg0_10 = data.readInt();
					String _arg1_5;
					_arg1_5 = data.readString();
					String _arg2_2;
					_arg2_2 = data.readString();
					this.setParam(_arg0_10, _arg1_5, _arg2_2);
					return true;
				}
				case TRANSACTION_configureTags: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_11;
					_arg0_11 = data.readInt();
					String[] _arg1_6;
					_arg1_6 = data.createStringArray();
					String[] _arg2_3;
					_arg2_3 = data.createStringArray();
					this.configureTags(_arg0_11, _arg1_6, _arg2_3);
					return true;
				}
				case TRANSACTION_setLogLevel: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_12;
					_arg0_12 = data.readInt();
					this.setLogLevel(_arg0_12);
					return true;
				}
				case TRANSACTION_setTimeoutMs: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_13;
					_arg0_13 = data.readInt();
					this.setTimeoutMs(_arg0_13);
					return true;
				}
				case TRANSACTION_setPinLength: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_14;
					_arg0_14 = data.readInt();
					int _arg1_7;
					_arg1_7 = data.readInt();
					this.setPinLength(_arg0_14, _arg1_7);
					return true;
				}
				case TRANSACTION_setCheckMode: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_15;
					_arg0_15 = data.readInt();
					this.setCheckMode(_arg0_15);
					return true;
				}
				case TRANSACTION_setTransMode: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_16;
					_arg0_16 = data.readInt();
					this.setTransMode(_arg0_16);
					return true;
				}
				case TRANSACTION_setCardType: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_17;
					_arg0_17 = data.readInt();
					this.setCardType(_arg0_17);
					return true;
				}
				case TRANSACTION_calcMac: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_18;
					_arg0_18 = data.readInt();
					String[] _arg1_8;
					_arg1_8 = data.createStringArray();
					String[] _arg2_4;
					_arg2_4 = data.createStringArray();
					byte[] _arg3;
					_arg3 = data.createByteArray();
					int _result_9 = this.calcMac(_arg0_18, _arg1_8, _arg2_4, _arg3);
					ParcelWriter.writeResult(reply, _result_9, _arg3);
					return true;
				}
				case TRANSACTION_readTags: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_19;
					_arg0_19 = data.readInt();
					ArrayList<String> _arg1_9;
					// createStringArrayList gives a fresh list the implementation may change; that
					// list is written back after the result and replaces the caller's contents.
					_arg1_9 = data.createStringArrayList();
					int _result_10 = this.readTags(_arg0_19, _arg1_9);
					reply.writeNoException();
					reply.writeInt(_result_10);
					reply.writeStringList(_arg1_9);
					return true;
				}
				case TRANSACTION_cancel: {
					data.enforceInterface(DESCRIPTOR);
					this.cancel();
					// Only the exception status is written back, because the proxy waits for a
					// reply but expects no value.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_setTimeoutLimit: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_20;
					_arg0_20 = data.readInt();
					this.setTimeoutLimit(_arg0_20);
					return true;
				}
				case TRANSACTION_startTransaction: {
					data.enforceInterface(DESCRIPTOR);
					Bundle _arg0_21;
					if ((0 != data.readInt())) {
						_arg0_21 = Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg0_21 = null;
					}
					EmvListener _arg1_10;
					_arg1_10 = EmvListener.Stub.asInterface(data.readStrongBinder());
					this.startTransaction(_arg0_21, _arg1_10);
					return true;
				}
				case TRANSACTION_getCardData: {
					data.enforceInterface(DESCRIPTOR);
					Bundle _arg0_22;
					if ((0 != data.readInt())) {
						_arg0_22 = Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg0_22 = null;
					}
					int _result_11 = this.getCardData(_arg0_22);
					reply.writeNoException();
					reply.writeInt(_result_11);
					// The Bundle is written back behind a presence flag, so a null request yields
					// a 0 flag and the proxy skips reading it.
					if ((_arg0_22 != null)) {
						reply.writeInt(1);
						_arg0_22.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
				case TRANSACTION_startReadCard: {
					data.enforceInterface(DESCRIPTOR);
					model.ReadCardParams _arg0_23;
					if ((0 != data.readInt())) {
						_arg0_23 = model.ReadCardParams.CREATOR.createFromParcel(data);
					} else {
						_arg0_23 = null;
					}
					int _result_12 = this.startReadCard(_arg0_23);
					reply.writeNoException();
					reply.writeInt(_result_12);
					return true;
				}
				case TRANSACTION_getKeyStatus: {
					data.enforceInterface(DESCRIPTOR);
					String _arg0_24;
					_arg0_24 = data.readString();
					int _result_13 = this.getKeyStatus(_arg0_24);
					reply.writeNoException();
					reply.writeInt(_result_13);
					return true;
				}
				case TRANSACTION_setCardConfig: {
					data.enforceInterface(DESCRIPTOR);
					if ((0 != data.readInt())) {
						_arg0 = Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					this.setCardConfig(_arg0);
					// Unlike the other void cases apart from cancel, this one writes a status
					// because its proxy waits for a reply.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_fetchTags: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_26;
					_arg0_26 = data.readInt();
					ArrayList<String> _arg1_12;
					_arg1_12 = data.createStringArrayList();
					int _result_14 = this.fetchTags(_arg0_26, _arg1_12);
					reply.writeNoException();
					reply.writeInt(_result_14);
					reply.writeStringList(_arg1_12);
					return true;
				}
				case TRANSACTION_getPinStatus: {
					data.enforceInterface(DESCRIPTOR);
					int _result_15 = this.getPinStatus();
					reply.writeNoException();
					reply.writeInt(_result_15);
					return true;
				}
				case TRANSACTION_setPinParams: {
					data.enforceInterface(DESCRIPTOR);
					model.PinParams _arg0_27;
					if ((0 != data.readInt())) {
						_arg0_27 = model.PinParams.CREATOR.createFromParcel(data);
					} else {
						_arg0_27 = null;
					}
					int _result_16 = this.setPinParams(_arg0_27);
					reply.writeNoException();
					reply.writeInt(_result_16);
					return true;
				}
				case TRANSACTION_checkPin: {
					data.enforceInterface(DESCRIPTOR);
					model.PinParams _arg0_28;
					if ((0 != data.readInt())) {
						_arg0_28 = model.PinParams.CREATOR.createFromParcel(data);
					} else {
						_arg0_28 = null;
					}
					int _result_17 = this.checkPin(_arg0_28);
					reply.writeNoException();
					reply.writeInt(_result_17);
					return true;
				}
				case TRANSACTION_setTimeout: {
					data.enforceInterface(DESCRIPTOR);
					long _arg0_29;
					// The only long argument in the interface; this 64-bit read must pair with the
					// proxy's writeLong.
					_arg0_29 = data.readLong();
					int _result_18 = this.setTimeout(_arg0_29);
					reply.writeNoException();
					reply.writeInt(_result_18);
					return true;
				}
				case TRANSACTION_verifyData: {
					data.enforceInterface(DESCRIPTOR);
					byte[] _arg0_30;
					_arg0_30 = data.createByteArray();
					int _result_19 = this.verifyData(_arg0_30);
					reply.writeNoException();
					reply.writeInt(_result_19);
					// The same array, possibly changed by the implementation, is sent back for the
					// proxy to copy into the caller's buffer.
					reply.writeByteArray(_arg0_30);
					return true;
				}
				case TRANSACTION_removeKey: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_31;
					_arg0_31 = data.readInt();
					int _result_20 = this.removeKey(_arg0_31);
					reply.writeNoException();
					reply.writeInt(_result_20);
					return true;
				}
				case TRANSACTION_getOnlineData: {
					data.enforceInterface(DESCRIPTOR);
					Bundle _arg0_32;
					if ((0 != data.readInt())) {
						_arg0_32 = Bundle.CREATOR.createFromParcel(data);
					} else {
						_arg0_32 = null;
					}
					int _result_21 = this.getOnlineData(_arg0_32);
					reply.writeNoException();
					reply.writeInt(_result_21);
					return true;
				}
				case TRANSACTION_getTlvData: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_33;
					_arg0_33 = data.readInt();
					String[] _arg1_14;
					_arg1_14 = data.createStringArray();
					Bundle _arg2_5;
					// The caller's Bundle is never sent, so the implementation fills this fresh
					// empty Bundle, which is always written back behind a flag of 1.
					_arg2_5 = new Bundle();
					int _result_22 = this.getTlvData(_arg0_33, _arg1_14, _arg2_5);
					reply.writeNoException();
					reply.writeInt(_result_22);
					reply.writeInt(1);
					_arg2_5.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					return true;
				}
				case TRANSACTION_setBypassMode: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_34;
					_arg0_34 = data.readInt();
					this.setBypassMode(_arg0_34);
					return true;
				}
				case TRANSACTION_setReadMode: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_35;
					_arg0_35 = data.readInt();
					this.setReadMode(_arg0_35);
					return true;
				}
				case TRANSACTION_setAids: {
					data.enforceInterface(DESCRIPTOR);
					String[] _arg0_36;
					_arg0_36 = data.createStringArray();
					String[] _arg1_15;
					_arg1_15 = data.createStringArray();
					this.setAids(_arg0_36, _arg1_15);
					return true;
				}
				case TRANSACTION_registerListener: {
					data.enforceInterface(DESCRIPTOR);
					EmvListener _arg0_37;
					_arg0_37 = EmvListener.Stub.asInterface(data.readStrongBinder());
					this.registerListener(_arg0_37);
					return true;
				}
				case TRANSACTION_decryptData: {
					data.enforceInterface(DESCRIPTOR);
					byte[] _arg0_38;
					_arg0_38 = data.createByteArray();
					int _result_23 = this.decryptData(_arg0_38);
					reply.writeNoException();
					reply.writeInt(_result_23);
					return true;
				}
				case TRANSACTION_calcMacWithKey: {
					data.enforceInterface(DESCRIPTOR);
					int _arg0_39;
					_arg0_39 = data.readInt();
					int _arg1_16;
					_arg1_16 = data.readInt();
					byte[] _arg2_6;
					_arg2_6 = data.createByteArray();
					byte[] _arg3_0;
					_arg3_0 = data.createByteArray();
					int _result_24 = this.calcMacWithKey(_arg0_39, _arg1_16, _arg2_6, _arg3_0);
					// The MAC array goes back through ParcelWriter.writeResult, in the same layout
					// as the getTlvValues and calcMac cases.
					ParcelWriter.writeResult(reply, _result_24, _arg3_0);
					return true;
				}
				case TRANSACTION_setRawData: {
					data.enforceInterface(DESCRIPTOR);
					byte[] _arg0_40;
					_arg0_40 = data.createByteArray();
					int _arg1_17;
					_arg1_17 = data.readInt();
					this.setRawData(_arg0_40, _arg1_17);
					return true;
				}
			}
			// Codes not listed here, framework codes included, fall through to Binder's own
			// handling, which reports unknown codes as unhandled by returning false.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Sending end: wraps a remote IBinder and turns each interface method into one transaction
		 * on it, keeping no state besides mRemote.
		 */
		public static class Proxy2 implements EmvOptV2 {


			/**
			 * Target of every transact call; asBinder returns it so the proxy itself can be
			 * written into another Parcel.
			 */
			public IBinder mRemote;

			public Proxy2(IBinder remote) {
				this.mRemote = remote;
			}


			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public int startCardCheck(CardRequest requestParams) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((requestParams != null)) {
						_data.writeInt(1);
						requestParams.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					boolean _status = mRemote.transact(Stub.TRANSACTION_startCardCheck, _data, _reply, 0);
					// transact returns false when the receiver did not handle the code; only then,
					// and only if a fallback was installed, is the call repeated locally with the
					// original arguments.
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().startCardCheck(requestParams);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getCardInfo(String tag) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(tag);
					boolean _status = mRemote.transact(Stub.TRANSACTION_getCardInfo, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().getCardInfo(tag);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int setEmvConfig(EmvParams params) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((params != null)) {
						_data.writeInt(1);
						params.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					boolean _status = mRemote.transact(Stub.TRANSACTION_setEmvConfig, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().setEmvConfig(params);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int setKeyValue(String key, String value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(key);
					_data.writeString(value);
					boolean _status = mRemote.transact(Stub.TRANSACTION_setKeyValue, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().setKeyValue(key, value);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int setReadParams(ReadParams params) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((params != null)) {
						_data.writeInt(1);
						params.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					boolean _status = mRemote.transact(Stub.TRANSACTION_setReadParams, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().setReadParams(params);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getStatus() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().getStatus();
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().getVersion();
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void initTransaction(TransactionParams params, EmvListener l) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((params != null)) {
						_data.writeInt(1);
						params.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// A null listener is sent as a null Binder, which the receiving side turns
					// back into null.
					_data.writeStrongBinder((((l != null)) ? (l.asBinder()) : (null)));
					boolean _status = mRemote.transact(Stub.TRANSACTION_initTransaction, _data, null, FLAG_ONEWAY);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().initTransaction(params, l);
						return;
					}
				} finally {
					_data.recycle();
				}
			}

			@Override
			public int encryptData(int type, String format, byte[] data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeString(format);
					_data.writeByteArray(data);
					boolean _status = mRemote.transact(Stub.TRANSACTION_encryptData, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().encryptData(type, format, data);
					}
					_reply.readException();
					_result = _reply.readInt();
					// readByteArray copies into the existing array, so the caller's buffer is
					// updated in place; the stub returns an array of the length it received, so
					// the two sizes agree.
					_reply.readByteArray(data);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getTlvValues(int id, String[] tags, byte[] value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(id);
					_data.writeStringArray(tags);
					_data.writeByteArray(value);
					boolean _status = mRemote.transact(Stub.TRANSACTION_getTlvValues, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().getTlvValues(id, tags, value);
					}
					_reply.readException();
					_result = _reply.readInt();
					// Copies the bytes that ParcelWriter.writeResult placed after the result into
					// the caller's array.
					_reply.readByteArray(value);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setParam(int flag, String s, String v) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(flag);
					_data.writeString(s);
					_data.writeString(v);
					boolean _status = mRemote.transact(Stub.TRANSACTION_setParam, _data, null, FLAG_ONEWAY);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().setParam(flag, s, v);
						return;
					}
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void configureTags(final int flag, String[] lists, String[] valueLists) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(flag);
					_data.writeStringArray(lists);
					_data.writeStringArray(valueLists);
					boolean _status = mRemote.transact(Stub.TRANSACTION_configureTags, _data, null, FLAG_ONEWAY);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().configureTags(flag, lists, valueLists);
						return;
					}
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void setLogLevel(int level) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(level);
					boolean _status = mRemote.transact(Stub.TRANSACTION_setLogLevel, _data, null, FLAG_ONEWAY);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().setLogLevel(level);
						return;
					}
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void setTimeoutMs(int timeoutMs) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(timeoutMs);
					boolean _status = mRemote.transact(Stub.TRANSACTION_setTimeoutMs, _data, null, FLAG_ONEWAY);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().setTimeoutMs(timeoutMs);
						return;
					}
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void setPinLength(int minLength, int maxLength) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(minLength);
					_data.writeInt(maxLength);
					boolean _status = mRemote.transact(Stub.TRANSACTION_setPinLength, _data, null, FLAG_ONEWAY);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().setPinLength(minLength, maxLength);
						return;
					}
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void setCheckMode(int mode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(mode);
					boolean _status = mRemote.transact(Stub.TRANSACTION_setCheckMode, _data, null, FLAG_ONEWAY);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().setCheckMode(mode);
						return;
					}
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void setTransMode(int transMode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(transMode);
					boolean _status = mRemote.transact(Stub.TRANSACTION_setTransMode, _data, null, FLAG_ONEWAY);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().setTransMode(transMode);
						return;
					}
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void setCardType(int type) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					boolean _status = mRemote.transact(Stub.TRANSACTION_setCardType, _data, null, FLAG_ONEWAY);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().setCardType(type);
						return;
					}
				} finally {
					_data.recycle();
				}
			}

			@Override
			public int calcMac(int index, String[] dataTag, String[] dataValue, byte[] mac) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(index);
					_data.writeStringArray(dataTag);
					_data.writeStringArray(dataValue);
					_data.writeByteArray(mac);
					boolean _status = mRemote.transact(Stub.TRANSACTION_calcMac, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().calcMac(index, dataTag, dataValue, mac);
					}
					_reply.readException();
					_result = _reply.readInt();
					// Like getTlvValues, the MAC bytes follow the int result in the reply and land
					// in the caller's own array.
					_reply.readByteArray(mac);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int readTags(int type, List<String> tags) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeStringList(tags);
					boolean _status = mRemote.transact(Stub.TRANSACTION_readTags, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().readTags(type, tags);
					}
					_reply.readException();
					_result = _reply.readInt();
					// readStringList adjusts the caller's list to the reply's size, adding or
					// removing entries, so the list must be modifiable.
					_reply.readStringList(tags);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void cancel() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Sent two-way, with flags 0, though it returns nothing, so the caller blocks
					// until the service finishes and readException can rethrow its failure.
					boolean _status = mRemote.transact(Stub.TRANSACTION_cancel, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().cancel();
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setTimeoutLimit(int s) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(s);
					boolean _status = mRemote.transact(Stub.TRANSACTION_setTimeoutLimit, _data, null, FLAG_ONEWAY);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().setTimeoutLimit(s);
						return;
					}
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void startTransaction(Bundle params, EmvListener l) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((params != null)) {
						_data.writeInt(1);
						params.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					_data.writeStrongBinder((((l != null)) ? (l.asBinder()) : (null)));
					boolean _status = mRemote.transact(Stub.TRANSACTION_startTransaction, _data, null, FLAG_ONEWAY);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().startTransaction(params, l);
						return;
					}
				} finally {
					_data.recycle();
				}
			}

			@Override
			public int getCardData(Bundle bundle) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((bundle != null)) {
						_data.writeInt(1);
						bundle.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					boolean _status = mRemote.transact(Stub.TRANSACTION_getCardData, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().getCardData(bundle);
					}
					_reply.readException();
					_result = _reply.readInt();
					// Reads back only when the stub flagged a Bundle; with a null argument the
					// stub writes 0 and this branch is skipped, so the null is never dereferenced.
					if ((0 != _reply.readInt())) {
						bundle.readFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int startReadCard(ReadCardParams params) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((params != null)) {
						_data.writeInt(1);
						params.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					boolean _status = mRemote.transact(Stub.TRANSACTION_startReadCard, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().startReadCard(params);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getKeyStatus(String slot) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(slot);
					boolean _status = mRemote.transact(Stub.TRANSACTION_getKeyStatus, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().getKeyStatus(slot);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setCardConfig(Bundle params) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((params != null)) {
						_data.writeInt(1);
						params.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					// Blocking like cancel; the reply carries only the exception status, which
					// readException checks below.
					boolean _status = mRemote.transact(Stub.TRANSACTION_setCardConfig, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().setCardConfig(params);
						return;
					}
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int fetchTags(int type, List<String> tag) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeStringList(tag);
					boolean _status = mRemote.transact(Stub.TRANSACTION_fetchTags, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().fetchTags(type, tag);
					}
					_reply.readException();
					_result = _reply.readInt();
					// Same in-out list refill as readTags, applied to the list passed in.
					_reply.readStringList(tag);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getPinStatus() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(Stub.TRANSACTION_getPinStatus, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().getPinStatus();
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int setPinParams(PinParams params) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((params != null)) {
						_data.writeInt(1);
						params.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					boolean _status = mRemote.transact(Stub.TRANSACTION_setPinParams, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().setPinParams(params);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int checkPin(PinParams params) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((params != null)) {
						_data.writeInt(1);
						params.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					boolean _status = mRemote.transact(Stub.TRANSACTION_checkPin, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().checkPin(params);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int setTimeout(long timeoutMs) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeLong(timeoutMs);
					boolean _status = mRemote.transact(Stub.TRANSACTION_setTimeout, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().setTimeout(timeoutMs);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int verifyData(byte[] in) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(in);
					boolean _status = mRemote.transact(Stub.TRANSACTION_verifyData, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().verifyData(in);
					}
					_reply.readException();
					_result = _reply.readInt();
					_reply.readByteArray(in);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int removeKey(int keyType) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(keyType);
					boolean _status = mRemote.transact(Stub.TRANSACTION_removeKey, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().removeKey(keyType);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getOnlineData(Bundle params) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((params != null)) {
						_data.writeInt(1);
						params.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					boolean _status = mRemote.transact(Stub.TRANSACTION_getOnlineData, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().getOnlineData(params);
					}
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int getTlvData(int pkgId, String[] tags, Bundle bundle) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(pkgId);
					_data.writeStringArray(tags);
					// The bundle argument is not written; the stub always sends a Bundle back with
					// flag 1, so the branch below runs whenever the call succeeds and the caller's
					// bundle must be non-null.
					boolean _status = mRemote.transact(Stub.TRANSACTION_getTlvData, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						// The fallback receives the caller's bundle itself, so a local
						// implementation can fill it without any parceling.
						return getDefaultImpl().getTlvData(pkgId, tags, bundle);
					}
					_reply.readException();
					_result = _reply.readInt();
					if ((0 != _reply.readInt())) {
						bundle.readFromParcel(_reply);
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setBypassMode(int type) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					boolean _status = mRemote.transact(Stub.TRANSACTION_setBypassMode, _data, null, FLAG_ONEWAY);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().setBypassMode(type);
						return;
					}
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void setReadMode(int mode) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(mode);
					boolean _status = mRemote.transact(Stub.TRANSACTION_setReadMode, _data, null, FLAG_ONEWAY);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().setReadMode(mode);
						return;
					}
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void setAids(String[] aid, String[] value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStringArray(aid);
					_data.writeStringArray(value);
					boolean _status = mRemote.transact(Stub.TRANSACTION_setAids, _data, null, FLAG_ONEWAY);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().setAids(aid, value);
						return;
					}
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void registerListener(EmvListener listener) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
					boolean _status = mRemote.transact(Stub.TRANSACTION_registerListener, _data, null, FLAG_ONEWAY);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().registerListener(listener);
						return;
					}
				} finally {
					_data.recycle();
				}
			}

			@Override
			public int decryptData(byte[] in) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(in);
					boolean _status = mRemote.transact(Stub.TRANSACTION_decryptData, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().decryptData(in);
					}
					// Only the status and the int are read; the reply holds no array for this
					// call.
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int calcMacWithKey(int keySrcIndex, int macMode, byte[] dataIn, byte[] macOut) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(keySrcIndex);
					_data.writeInt(macMode);
					_data.writeByteArray(dataIn);
					// macOut is written after dataIn and read back after the result, matching the
					// stub's read order and the layout ParcelWriter.writeResult produces.
					_data.writeByteArray(macOut);
					boolean _status = mRemote.transact(Stub.TRANSACTION_calcMacWithKey, _data, _reply, 0);
					if (!_status && getDefaultImpl() != null) {
						return getDefaultImpl().calcMacWithKey(keySrcIndex, macMode, dataIn, macOut);
					}
					_reply.readException();
					_result = _reply.readInt();
					_reply.readByteArray(macOut);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setRawData(byte[] rawData, int dataLen) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(rawData);
					// dataLen follows the array in the request, in the order the stub reads them.
					_data.writeInt(dataLen);
					boolean _status = mRemote.transact(Stub.TRANSACTION_setRawData, _data, null, FLAG_ONEWAY);
					if (!_status && getDefaultImpl() != null) {
						getDefaultImpl().setRawData(rawData, dataLen);
						return;
					}
				} finally {
					_data.recycle();
				}
			}


			/**
			 * One fallback shared by every Proxy2 instance and set through Stub.setDefaultImpl;
			 * while it is null, transactions reported unhandled are not retried.
			 */
			public static EmvOptV2 sDefaultImpl;
		}
	}

	/** No-op implementation that returns default values. */
	class Default implements EmvOptV2 {

		/**
		 * Each int method here returns 0 and each void method does nothing, so installed as the
		 * fallback it turns an unhandled transaction into a 0 result.
		 */
		@Override
		public int setTimeout(long timeoutMs) throws RemoteException {
			return 0;
		}

		@Override
		public int fetchTags(int type, List<String> tags) throws RemoteException {
			return 0;
		}

		@Override
		public void startTransaction(Bundle params, EmvListener listener) throws RemoteException {
		}

		@Override
		public void configureTags(int type, String[] tags, String[] values) throws RemoteException {
		}

		@Override
		public int getKeyStatus(String keyIndex) throws RemoteException {
			return 0;
		}

		@Override
		public void setParam(int type, String tag, String value) throws RemoteException {
		}

		@Override
		public int setPinParams(PinParams params) throws RemoteException {
			return 0;
		}

		@Override
		public int setEmvConfig(EmvParams params) throws RemoteException {
			return 0;
		}

		@Override
		public void setTransMode(int mode) throws RemoteException {
		}

		@Override
		public void setCardType(int cardType) throws RemoteException {
		}

		/**
		 * Leaves the caller's list as it was, unlike the remote path, which replaces its contents
		 * from the reply.
		 */
		@Override
		public int readTags(int type, List<String> tags) throws RemoteException {
			return 0;
		}

		/**
		 * Leaves the caller's Bundle untouched, whereas the remote path loads it from the reply.
		 */
		@Override
		public int getTlvData(int type, String[] tags, Bundle bundle) throws RemoteException {
			return 0;
		}

		/**
		 * The output array keeps its incoming bytes, since nothing is written into it here.
		 */
		@Override
		public int encryptData(int type, String input, byte[] output) throws RemoteException {
			return 0;
		}

		@Override
		public int startReadCard(ReadCardParams params) throws RemoteException {
			return 0;
		}

		@Override
		public void setAids(String[] aid, String[] value) throws RemoteException {
		}

		@Override
		public int getCardInfo(String tag) throws RemoteException {
			return 0;
		}

		@Override
		public void setBypassMode(int type) throws RemoteException {
		}

		@Override
		public void setCardConfig(Bundle params) throws RemoteException {
		}

		@Override
		public void setTimeoutLimit(int limit) throws RemoteException {
		}

		@Override
		public void cancel() throws RemoteException {
		}

		@Override
		public void setReadMode(int mode) throws RemoteException {
		}

		@Override
		public int getStatus() throws RemoteException {
			return 0;
		}

		@Override
		public void setLogLevel(int level) throws RemoteException {
		}

		@Override
		public void registerListener(EmvListener listener) throws RemoteException {
		}

		/**
		 * The Bundle is not changed, so a caller sees exactly the content it passed in.
		 */
		@Override
		public int getCardData(Bundle bundle) throws RemoteException {
			return 0;
		}

		@Override
		public int setKeyValue(String name, String value) throws RemoteException {
			return 0;
		}

		@Override
		public void setPinLength(int minLength, int maxLength) throws RemoteException {
		}

		/**
		 * The mac array is left as the caller supplied it.
		 */
		@Override
		public int calcMac(int modelFlag, String[] dataTag, String[] dataValue, byte[] mac) throws RemoteException {
			return 0;
		}

		@Override
		public int getOnlineData(Bundle header) throws RemoteException {
			return 0;
		}

		@Override
		public int setReadParams(ReadParams params) throws RemoteException {
			return 0;
		}

		@Override
		public void initTransaction(TransactionParams params, EmvListener listener) throws RemoteException {
		}

		@Override
		public int getVersion() throws RemoteException {
			return 0;
		}

		@Override
		public int verifyData(byte[] in) throws RemoteException {
			return 0;
		}

		@Override
		public int getPinStatus() throws RemoteException {
			return 0;
		}

		@Override
		public int checkPin(PinParams params) throws RemoteException {
			return 0;
		}

		@Override
		public int getTlvValues(int pid, String[] tags, byte[] value) throws RemoteException {
			return 0;
		}

		@Override
		public int removeKey(int keyType) throws RemoteException {
			return 0;
		}

		@Override
		public int decryptData(byte[] data) throws RemoteException {
			return 0;
		}

		@Override
		public int startCardCheck(CardRequest requestParams) throws RemoteException {
			return 0;
		}

		@Override
		public int calcMacWithKey(int keySrcIndex, int macMode, byte[] data, byte[] mac) throws RemoteException {
			return 0;
		}

		@Override
		public void setTimeoutMs(int timeoutMs) throws RemoteException {
		}

		@Override
		public void setRawData(byte[] rawData, int dataLen) throws RemoteException {
		}

		@Override
		public void setCheckMode(int mode) throws RemoteException {
		}

		@Override
		public IBinder asBinder() {
			// Returns null: this object has no Binder behind it and works only as an in-process
			// object, for example as the proxy fallback.
			return null;
		}
	}
}
