/*
 * Defines a Binder remote interface for a payment hardware security module: key loading,
 * encryption and decryption, MACs, hashing, signing, random data and key lookups, each returning
 * an int status or a String. On the caller side, the nested proxy writes the interface token and
 * the arguments into a Parcel and sends them under a fixed transaction code. On the service side,
 * the stub's onTransact reads the arguments back in the same order, calls the subclass's
 * implementation and writes the reply, which the proxy then parses. Output arrays never travel as
 * content: the caller sends only their length or -1, the stub allocates a fresh array of that
 * size, and the filled array is copied back into the caller's buffer. A static default
 * implementation, shared by all proxies, is used when a transaction is not handled remotely. A
 * second nested class answers every call with 0 or null.
 */
package hardware.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.felica.ParcelWriter;

/**
 * 支付硬件安全模块的 Binder 接口。
 */

public interface SecurityOpt extends IInterface {
    /**
     * Sends a rule id and a byte array and gets back only the int status. The array is written as
     * full content and is never read back, so a remote implementation cannot return data through
     * it.
     */
    int loadKey(int ruleId, byte[] ruleData) throws RemoteException;

    /**
     * Takes no arguments. Only the interface token crosses the binder, and a single int comes
     * back.
     */
    int getStatus() throws RemoteException;

    int getVersion() throws RemoteException;

    /**
     * The reply is a String read with readString, so a caller must handle null. The do-nothing
     * implementation always returns null.
     */
    String getKeyInfo() throws RemoteException;

    /**
     * uuid, packageName and data are inputs only. out must be allocated by the caller: only its
     * length is sent, and the returned bytes are copied into it in place.
     */
    int calcSignature(byte[] uuid, byte[] packageName, byte[] data, byte[] out) throws RemoteException;

    /**
     * Both leading arrays are inputs. out works as a caller-sized output buffer, using the same
     * length-then-copy-back scheme as calcSignature.
     */
    int calcHash(byte[] uuid, byte[] packageName, byte[] out) throws RemoteException;

    /**
     * random is a pure output buffer. Its length is the only argument sent, so the caller chooses
     * how many bytes come back by the size of the array it passes.
     */
    int getRandom(byte[] random) throws RemoteException;

    /**
     * Three ints are sent as plain values. out is the caller-sized buffer that receives the result
     * bytes.
     */
    int generateRandom(int keyId, int cipherMode, int cipherType, byte[] out) throws RemoteException;

    /**
     * One input array and an int status back. Nothing is returned through the array.
     */
    int checkData(byte[] in) throws RemoteException;

    /**
     * All seven arguments are inputs, and the boolean travels as an int (1 or 0). Across processes
     * no array is returned. In the same process, asInterface hands back the stub itself, so an
     * implementation that writes into data would change the caller's array directly.
     */
    int encryptData(int keyId, byte[] uuid, byte[] data, int offset, int dataLength, int dataType, boolean isLastBlock) throws RemoteException;

    /**
     * The three arrays are sent as content and are not read back. correct is encoded as 1 or 0.
     * Only the int status reaches the caller.
     */
    int calcMacExt(byte[] keyId, byte[] keyMode, byte[] mac, int keyType, int signBits, int macLength, boolean correct) throws RemoteException;

    /**
     * data is an input. out is an output buffer whose length alone is sent and whose contents are
     * replaced from the reply.
     */
    int encryptWithKey(int mode, byte[] data, byte[] out) throws RemoteException;

    /**
     * Same shape as encryptWithKey: an int mode, an input array, and a caller-sized output array
     * filled from the reply.
     */
    int decryptWithKey(int mode, byte[] in, byte[] out) throws RemoteException;

    /**
     * Two ints and the data array are inputs. out is the output buffer, sized by the caller.
     */
    int decryptTrack(int i, int dataLen, byte[] data, byte[] out) throws RemoteException;

    /**
     * bcpData, ksn and key are sent in that order around the int mtype. key_out is the only array
     * copied back.
     */
    int encryptTrack(byte[] bcpData, byte[] ksn, int mtype, byte[] key, byte[] key_out) throws RemoteException;

    /**
     * cryptData and keyIndex are inputs. keyData receives the result through the
     * length-then-copy-back scheme.
     */
    int decryptKey(byte[] cryptData, byte[] keyIndex, byte[] keyData) throws RemoteException;

    /**
     * Six inputs are sent (four arrays, the int length, then encMode). pinBlock is the only
     * output, and only its size crosses to the service.
     */
    int encryptPinBlock(byte[] tmk, byte[] baPan, byte[] mReplace, byte[] data, int length, byte[] encMode, byte[] pinBlock) throws RemoteException;

    /**
     * Has two output buffers. Their lengths are sent, and their contents come back, in the fixed
     * order pubKey then sRSAKey, and both ends depend on that order.
     */
    int generateKeyPair(byte[] bKey, byte[] bValue, byte[] bType, byte[] keyData,
                        byte[] pubKey, byte[] sRSAKey) throws RemoteException;

    /**
     * encrypt and signature are inputs. out is the caller-sized result buffer.
     */
    int signData(byte[] encrypt, byte[] signature, byte[] out) throws RemoteException;

    /**
     * input is sent in full. output is allocated remotely at the caller's length and copied back.
     */
    int encryptAES(byte[] input, byte[] output) throws RemoteException;

    /**
     * Mirrors encryptAES: one full input array and one output buffer filled from the reply.
     */
    int decryptAES(byte[] input, byte[] output) throws RemoteException;

    /**
     * Both arrays are written as full content and the reply holds only the int, so neither array
     * is changed by a remote call.
     */
    int rsaEncrypt(byte[] encrypt, byte[] decrypt) throws RemoteException;

    /**
     * Same wire shape as rsaEncrypt: two arrays sent as content and an int status back.
     */
    int rsaDecrypt(byte[] encrypt, byte[] decrypt) throws RemoteException;

    /**
     * mode and keyIndex are plain ints. data is the input, and out is the output buffer.
     */
    int cipherBlock(int mode, int keyIndex, byte[] data, byte[] out) throws RemoteException;

    /**
     * Returns a String, with no int status. A null from the implementation reaches the caller as
     * null.
     */
    String getKeyLabel(int index) throws RemoteException;

    /**
     * by_KeyType crosses as a single byte and by_KeyRecord as a String. bo_RetStatus is an output
     * buffer sized by the caller.
     */
    int updateKeyAttr(byte by_KeyType, int i_KeyID, String by_KeyRecord, byte[] bo_RetStatus) throws RemoteException;

    /**
     * tag is sent as a String. idx is an output buffer whose contents are replaced from the reply.
     */
    int getKeyByName(String tag, byte[] idx) throws RemoteException;

    /**
     * Two arrays, an int and a third array are inputs, in that order. cmac is the output buffer.
     */
    int calcCmac(byte[] date, byte[] ksn, int length, byte[] stated, byte[] cmac) throws RemoteException;

    /**
     * All five arrays are inputs only, including length, which is a byte array rather than an int.
     * Only the status comes back.
     */
    int verifyMac(byte[] mktpdi, byte[] ksn, byte[] mac, byte[] data, byte[] length) throws RemoteException;

    /**
     * One input array and an int status back. No digest bytes are returned through the array.
     */
    int hashSha(byte[] in) throws RemoteException;

    /**
     * keyId and in are inputs. out receives the result through the length-then-copy-back scheme.
     */
    int encryptWithIv(int keyId, byte[] in, byte[] out) throws RemoteException;

    /**
     * Same layout as encryptWithIv, with in sent in full and out filled from the reply.
     */
    int decryptWithIv(int keyId, byte[] in, byte[] out) throws RemoteException;

    /**
     * Four arrays, the int ivLen and pinFormat are inputs. wrappedAesKey is the only output
     * buffer.
     */
    int encryptAndWrap(byte[] aesKey, byte[] iv, byte[] param3, byte[] param4, int ivLen, byte[] pinFormat, byte[] wrappedAesKey) throws RemoteException;



    /**
     * Base class for the service side. A subclass supplies the SecurityOpt methods, and onTransact
     * turns each incoming Parcel into a call to one of them and writes the reply. Being a Binder,
     * an instance can be returned from a bound service and handed to clients as is.
     */
    abstract class SecurityOptStub extends Binder implements SecurityOpt {
        /**
         * The token written by every proxy call and checked by enforceInterface. It is also the
         * key under which the constructor registers the stub and under which asInterface looks for
         * a local object, so both ends must use the same string.
         */
        public static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidl.security.SecurityOpt";
        /**
         * Each interface method has its own code, from FIRST_CALL_TRANSACTION + 0 through + 32,
         * which makes 33 codes for 33 methods. For example, FIRST_CALL_TRANSACTION is 1, so
         * getStatus travels as 1 + 6 = 7. The proxy and the stub switch must agree: if one number
         * moves, the stub dispatches the call to whichever method now owns that code.
         */
        public static final int TRANSACTION_encryptData = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_encryptWithKey = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_decryptTrack = IBinder.FIRST_CALL_TRANSACTION + 2;
        public static final int TRANSACTION_getKeyByName = IBinder.FIRST_CALL_TRANSACTION + 3;
        public static final int TRANSACTION_checkData = IBinder.FIRST_CALL_TRANSACTION + 4;
        public static final int TRANSACTION_decryptAES = IBinder.FIRST_CALL_TRANSACTION + 5;
        public static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 6;
        public static final int TRANSACTION_rsaEncrypt = IBinder.FIRST_CALL_TRANSACTION + 7;
        public static final int TRANSACTION_getKeyLabel = IBinder.FIRST_CALL_TRANSACTION + 8;
        public static final int TRANSACTION_getKeyInfo = IBinder.FIRST_CALL_TRANSACTION + 9;
        public static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 10;
        public static final int TRANSACTION_updateKeyAttr = IBinder.FIRST_CALL_TRANSACTION + 11;
        public static final int TRANSACTION_hashSha = IBinder.FIRST_CALL_TRANSACTION + 12;
        public static final int TRANSACTION_rsaDecrypt = IBinder.FIRST_CALL_TRANSACTION + 13;
        public static final int TRANSACTION_getRandom = IBinder.FIRST_CALL_TRANSACTION + 14;
        public static final int TRANSACTION_encryptAES = IBinder.FIRST_CALL_TRANSACTION + 15;
        public static final int TRANSACTION_loadKey = IBinder.FIRST_CALL_TRANSACTION + 16;
        public static final int TRANSACTION_decryptWithKey = IBinder.FIRST_CALL_TRANSACTION + 17;
        public static final int TRANSACTION_calcMacExt = IBinder.FIRST_CALL_TRANSACTION + 18;
        public static final int TRANSACTION_cipherBlock = IBinder.FIRST_CALL_TRANSACTION + 19;
        public static final int TRANSACTION_encryptWithIv = IBinder.FIRST_CALL_TRANSACTION + 20;
        public static final int TRANSACTION_decryptWithIv = IBinder.FIRST_CALL_TRANSACTION + 21;
        public static final int TRANSACTION_generateRandom = IBinder.FIRST_CALL_TRANSACTION + 22;
        public static final int TRANSACTION_encryptPinBlock = IBinder.FIRST_CALL_TRANSACTION + 23;
        public static final int TRANSACTION_encryptAndWrap = IBinder.FIRST_CALL_TRANSACTION + 24;
        public static final int TRANSACTION_calcHash = IBinder.FIRST_CALL_TRANSACTION + 25;
        public static final int TRANSACTION_decryptKey = IBinder.FIRST_CALL_TRANSACTION + 26;
        public static final int TRANSACTION_generateKeyPair = IBinder.FIRST_CALL_TRANSACTION + 27;
        public static final int TRANSACTION_verifyMac = IBinder.FIRST_CALL_TRANSACTION + 28;
        public static final int TRANSACTION_signData = IBinder.FIRST_CALL_TRANSACTION + 29;
        public static final int TRANSACTION_encryptTrack = IBinder.FIRST_CALL_TRANSACTION + 30;
        public static final int TRANSACTION_calcCmac = IBinder.FIRST_CALL_TRANSACTION + 31;
        public static final int TRANSACTION_calcSignature = IBinder.FIRST_CALL_TRANSACTION + 32;

        /**
         * attachInterface records this object and the descriptor, so a later
         * queryLocalInterface(DESCRIPTOR) on this binder in the same process returns the stub
         * itself instead of null.
         */
        public SecurityOptStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 将 binder 实例转换为对应的代理类对象
         *
         * @param iBinder 本地binder实例或者代理端生成的BinderProxy实例
         * @return 代理类对象
         */
        public static SecurityOpt asInterface(IBinder iBinder) {
            // A null binder, for example from a service that has not connected, gives a null
            // interface rather than a proxy around nothing.
            if (iBinder == null) {
                return null;
            }
            // This is non-null only when the binder is a local stub registered under the same
            // descriptor. In that case calls skip parceling entirely and arrays are passed by
            // reference.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof SecurityOpt) {
                return (SecurityOpt) iInterface;
            }
            // In every other case the binder belongs to another process and gets a new proxy.
            // Nothing is cached, so each call builds a separate wrapper around the same remote
            // binder.
            return new SecurityOpt.SecurityOptStub.SecurityOptProxy(iBinder);
        }

        /**
         * 设置默认实现类
         *
         * @param securityOpt 默认实现类对象
         * @return true:设置成功
         * false:defaultImpl 已存在或者参数传null，均返回false
         */
        public static boolean setDefaultImpl(SecurityOpt securityOpt) {
            // The slot is a public static field on the proxy class, so one default serves every
            // proxy in the process. The first non-null value stays in place, because later calls
            // fail the null check.
            if (SecurityOpt.SecurityOptStub.SecurityOptProxy.defaultImpl == null && securityOpt != null) {
                SecurityOpt.SecurityOptStub.SecurityOptProxy.defaultImpl = securityOpt;
                return true;
            } else {
                return false;
            }
        }

        /**
         * 得到默认实现类
         *
         * @return 默认实现类对象
         */
        public static SecurityOpt getDefaultImpl() {
            // Returns null until setDefaultImpl has succeeded. Every proxy method checks this
            // before using the fallback.
            return SecurityOpt.SecurityOptStub.SecurityOptProxy.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so it can be passed straight to a client or a service
            // connection.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Holds the int status of whichever case runs. Cases that reply through ParcelWriter
            // or with a String never assign it.
            int ret = 0;
            switch (code) {
                // Answers the framework's descriptor query. It writes only the descriptor, without
                // checking a token or writing an exception header.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // The reads must mirror the proxy's writes exactly: an int, two arrays, three
                // ints, then the boolean as an int. Swapping any two reads would shift every later
                // value into the wrong parameter.
                case TRANSACTION_encryptData: {
                    // Throws if the interface token at the front of the parcel is not DESCRIPTOR,
                    // so a parcel built for another interface is rejected before any argument is
                    // read.
                    data.enforceInterface(DESCRIPTOR);
                    int in0 = data.readInt();
                    byte[] in1 = data.createByteArray();
                    byte[] in2 = data.createByteArray();
                    int in3 = data.readInt();
                    int in4 = data.readInt();
                    int in5 = data.readInt();
                    // The proxy writes 1 for true and 0 for false. Any nonzero value counts as
                    // true here.
                    boolean in6 = data.readInt() != 0;
                    ret = encryptData(in0, in1, in2, in3, in4, in5, in6);
                    // The proxy always calls readException before reading the int, so this header
                    // has to come first in every reply that carries a status.
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                // This is the output-buffer pattern. The caller sent only a length, so a fresh
                // zero-filled array of that size is handed to the implementation and then written
                // back. For example, a caller passing a 16-byte buffer sends 16; new byte[16] is
                // filled here and returned, and the proxy copies those 16 bytes into the caller's
                // array.
                case TRANSACTION_encryptWithKey: {
                    data.enforceInterface(DESCRIPTOR);
                    int in0 = data.readInt();
                    byte[] in1 = data.createByteArray();
                    int len = data.readInt();
                    // Any negative length, which the proxy sends as -1 for a null buffer, becomes
                    // null, so the implementation must accept a null output array.
                    byte[] out2 = (len < 0) ? null : new byte[len];
                    ret = encryptWithKey(in0, in1, out2);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    reply.writeByteArray(out2);
                    return true;
                }
                case TRANSACTION_decryptTrack: {
                    data.enforceInterface(DESCRIPTOR);
                    int in0 = data.readInt();
                    int in1 = data.readInt();
                    byte[] in2 = data.createByteArray();
                    int len = data.readInt();
                    byte[] out3 = (len < 0) ? null : new byte[len];
                    // The reply is written by a helper given the status and the output array. The
                    // proxy reads an exception header, then an int, then the array, so whatever
                    // the helper writes must follow that order.
                    ParcelWriter.writeResult(reply, decryptTrack(in0, in1, in2, out3), out3);
                    return true;
                }
                // tag arrives as a String. It is followed by the length of the caller's idx
                // buffer, which is the only output.
                case TRANSACTION_getKeyByName: {
                    data.enforceInterface(DESCRIPTOR);
                    String in0 = data.readString();
                    int len = data.readInt();
                    byte[] out1 = (len < 0) ? null : new byte[len];
                    ret = getKeyByName(in0, out1);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    reply.writeByteArray(out1);
                    return true;
                }
                // There is a single input array and no output buffer, so the reply is just the
                // header and the status.
                case TRANSACTION_checkData: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] in0 = data.createByteArray();
                    ret = checkData(in0);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                // The input array comes first, then the output length. This matches decryptAES in
                // the proxy, which writes data and then destData's length.
                case TRANSACTION_decryptAES: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] in0 = data.createByteArray();
                    int len = data.readInt();
                    byte[] out1 = (len < 0) ? null : new byte[len];
                    ret = decryptAES(in0, out1);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    reply.writeByteArray(out1);
                    return true;
                }
                // Only the token precedes this call, so no argument reads are needed before
                // invoking getStatus.
                case TRANSACTION_getStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    ret = getStatus();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                // Unlike the output-buffer cases, the second array is read as full content with
                // createByteArray. The reply carries only the int, so nothing flows back through
                // either array.
                case TRANSACTION_rsaEncrypt: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] in0 = data.createByteArray();
                    byte[] in1 = data.createByteArray();
                    ret = rsaEncrypt(in0, in1);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                // The reply holds the header and the String only. The proxy reads them in that
                // order and returns the string directly.
                case TRANSACTION_getKeyLabel: {
                    data.enforceInterface(DESCRIPTOR);
                    int in0 = data.readInt();
                    String label = getKeyLabel(in0);
                    reply.writeNoException();
                    reply.writeString(label);
                    return true;
                }
                // There are no arguments. Like getKeyLabel, the reply is a String, with no int
                // status.
                case TRANSACTION_getKeyInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String info = getKeyInfo();
                    reply.writeNoException();
                    reply.writeString(info);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    ret = getVersion();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                // The first argument is a single byte read with readByte, matching the proxy's
                // writeByte. Reading it as an int would consume four bytes and shift the id, name
                // and length that follow.
                case TRANSACTION_updateKeyAttr: {
                    data.enforceInterface(DESCRIPTOR);
                    byte type = data.readByte();
                    int id = data.readInt();
                    String name = data.readString();
                    int length = data.readInt();
                    byte[] out3 = length < 0 ? null : new byte[length];
                    ParcelWriter.writeResult(reply, updateKeyAttr(type, id, name, out3), out3);
                    return true;
                }
                // One input array and an int reply. The array contents are not written back.
                case TRANSACTION_hashSha: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] in0 = data.createByteArray();
                    ret = hashSha(in0);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                // Same wire layout as rsaEncrypt: two full arrays in, and only the status out.
                case TRANSACTION_rsaDecrypt: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] in0 = data.createByteArray();
                    byte[] in1 = data.createByteArray();
                    ret = rsaDecrypt(in0, in1);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                // The token is followed directly by the output length, because getRandom has no
                // input. The filled array is written back after the status.
                case TRANSACTION_getRandom: {
                    data.enforceInterface(DESCRIPTOR);
                    int len = data.readInt();
                    byte[] out0 = (len < 0) ? null : new byte[len];
                    ret = getRandom(out0);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    reply.writeByteArray(out0);
                    return true;
                }
                case TRANSACTION_encryptAES: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] in0 = data.createByteArray();
                    int len = data.readInt();
                    byte[] out1 = (len < 0) ? null : new byte[len];
                    ret = encryptAES(in0, out1);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    reply.writeByteArray(out1);
                    return true;
                }
                // The int id and one array are read, and the reply holds only the status.
                case TRANSACTION_loadKey: {
                    data.enforceInterface(DESCRIPTOR);
                    int in0 = data.readInt();
                    byte[] in1 = data.createByteArray();
                    ret = loadKey(in0, in1);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                // Mirrors encryptWithKey: an int mode, an input array and an output buffer
                // allocated at the caller's length.
                case TRANSACTION_decryptWithKey: {
                    data.enforceInterface(DESCRIPTOR);
                    int in0 = data.readInt();
                    byte[] in1 = data.createByteArray();
                    int len = data.readInt();
                    byte[] out2 = (len < 0) ? null : new byte[len];
                    ret = decryptWithKey(in0, in1, out2);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    reply.writeByteArray(out2);
                    return true;
                }
                // Three arrays, three ints and the boolean flag are read in the proxy's write
                // order. Only the status is returned.
                case TRANSACTION_calcMacExt: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] in0 = data.createByteArray();
                    byte[] in1 = data.createByteArray();
                    byte[] in2 = data.createByteArray();
                    int in3 = data.readInt();
                    int in4 = data.readInt();
                    int in5 = data.readInt();
                    boolean in6 = data.readInt() != 0;
                    ret = calcMacExt(in0, in1, in2, in3, in4, in5, in6);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                // Two ints and an input array precede the output length. The result and the buffer
                // go back through the shared helper.
                case TRANSACTION_cipherBlock: {
                    data.enforceInterface(DESCRIPTOR);
                    int in0 = data.readInt();
                    int in1 = data.readInt();
                    byte[] in2 = data.createByteArray();

                    int len = data.readInt();
                    byte[] out3 = (len < 0) ? null : new byte[len];
                    ParcelWriter.writeResult(reply, cipherBlock(in0, in1, in2, out3), out3);
                    return true;
                }
                // keyId and the input array are read, then a buffer of the caller's length is
                // created for out and returned after the status.
                case TRANSACTION_encryptWithIv: {
                    data.enforceInterface(DESCRIPTOR);
                    int in0 = data.readInt();
                    byte[] in1 = data.createByteArray();
                    int len = data.readInt();
                    byte[] out2 = (len < 0) ? null : new byte[len];
                    ret = encryptWithIv(in0, in1, out2);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    reply.writeByteArray(out2);
                    return true;
                }
                // Same sequence as encryptWithIv, calling decryptWithIv instead.
                case TRANSACTION_decryptWithIv: {
                    data.enforceInterface(DESCRIPTOR);
                    int in0 = data.readInt();
                    byte[] in1 = data.createByteArray();
                    int len = data.readInt();
                    byte[] out2 = (len < 0) ? null : new byte[len];
                    ret = decryptWithIv(in0, in1, out2);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    reply.writeByteArray(out2);
                    return true;
                }
                // Three plain ints come before the output length. No input array is involved.
                case TRANSACTION_generateRandom: {
                    data.enforceInterface(DESCRIPTOR);
                    int in0 = data.readInt();
                    int in1 = data.readInt();
                    int in2 = data.readInt();
                    int len = data.readInt();
                    byte[] out3 = (len < 0) ? null : new byte[len];
                    ParcelWriter.writeResult(reply, generateRandom(in0, in1, in2, out3), out3);
                    return true;
                }
                // Seven parameters arrive in the order four arrays, one int, then encMode.
                // pinBlock's length comes last. The buffer allocated from that length is the only
                // array returned.
                case TRANSACTION_encryptPinBlock: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] in0 = data.createByteArray();
                    byte[] in1 = data.createByteArray();
                    byte[] in2 = data.createByteArray();
                    byte[] in3 = data.createByteArray();
                    int in4 = data.readInt();
                    byte[] in5 = data.createByteArray();

                    int len = data.readInt();
                    byte[] out6 = (len < 0) ? null : new byte[len];
                    ParcelWriter.writeResult(reply, encryptPinBlock(in0, in1, in2, in3, in4, in5, out6), out6);
                    return true;
                }
                // Uses the same wire layout as encryptPinBlock, with ivLen as the lone int and
                // wrappedAesKey as the output buffer.
                case TRANSACTION_encryptAndWrap: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] in0 = data.createByteArray();
                    byte[] in1 = data.createByteArray();
                    byte[] in2 = data.createByteArray();
                    byte[] in3 = data.createByteArray();
                    int in4 = data.readInt();
                    byte[] in5 = data.createByteArray();

                    int len = data.readInt();
                    byte[] out6 = (len < 0) ? null : new byte[len];
                    ParcelWriter.writeResult(reply, encryptAndWrap(in0, in1, in2, in3, in4, in5, out6), out6);
                    return true;
                }
                // The two input arrays come first, then the output length. The reply appends the
                // filled buffer after the status.
                case TRANSACTION_calcHash: {
                    data.enforceInterface(DESCRIPTOR);

                    byte[] in0 = data.createByteArray();
                    byte[] in1 = data.createByteArray();

                    int len = data.readInt();
                    byte[] out2 = (len < 0) ? null : new byte[len];

                    ret = calcHash(in0, in1, out2);

                    reply.writeNoException();
                    reply.writeInt(ret);
                    reply.writeByteArray(out2);
                    return true;
                }
                // cryptData and keyIndex are read in full. keyData is rebuilt from its length and
                // returned after the status.
                case TRANSACTION_decryptKey: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] in0 = data.createByteArray();
                    byte[] in1 = data.createByteArray();
                    int len = data.readInt();
                    byte[] out2 = (len < 0) ? null : new byte[len];
                    ret = decryptKey(in0, in1, out2);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    reply.writeByteArray(out2);
                    return true;
                }
                // Two output lengths follow the four inputs, pubKey's first and then sRSAKey's.
                // The same variable is reused for both reads, and the arrays are written back in
                // that order, matching the order in which the proxy reads them.
                case TRANSACTION_generateKeyPair: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] in0 = data.createByteArray();
                    byte[] in1 = data.createByteArray();
                    byte[] in2 = data.createByteArray();
                    byte[] in3 = data.createByteArray();

                    int len = data.readInt();
                    byte[] out4 = (len < 0) ? null : new byte[len];
                    len = data.readInt();
                    byte[] out5 = (len < 0) ? null : new byte[len];

                    ret = generateKeyPair(in0, in1, in2, in3, out4, out5);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    reply.writeByteArray(out4);
                    reply.writeByteArray(out5);
                    return true;
                }
                // All five arguments are full arrays, and none is returned. The reply carries only
                // the status.
                case TRANSACTION_verifyMac: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] in0 = data.createByteArray();
                    byte[] in1 = data.createByteArray();
                    byte[] in2 = data.createByteArray();
                    byte[] in3 = data.createByteArray();

                    byte[] in4 = data.createByteArray();
                    ret = verifyMac(in0, in1, in2, in3, in4);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                case TRANSACTION_signData: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] in0 = data.createByteArray();
                    byte[] in1 = data.createByteArray();
                    int len = data.readInt();
                    byte[] out2 = (len < 0) ? null : new byte[len];
                    ret = signData(in0, in1, out2);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    reply.writeByteArray(out2);
                    return true;
                }
                // The layout is array, array, int, array, then the length of key_out, matching the
                // proxy's write order.
                case TRANSACTION_encryptTrack: {
                    data.enforceInterface(DESCRIPTOR);

                    byte[] in0 = data.createByteArray();
                    byte[] in1 = data.createByteArray();
                    int in2 = data.readInt();
                    byte[] in3 = data.createByteArray();

                    int len = data.readInt();
                    byte[] out4 = (len < 0) ? null : new byte[len];
                    ParcelWriter.writeResult(reply, encryptTrack(in0, in1, in2, in3, out4), out4);
                    return true;

                }
                // Same layout as encryptTrack: two arrays, an int, an array, then the length of
                // the cmac output buffer.
                case TRANSACTION_calcCmac: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] in0 = data.createByteArray();
                    byte[] in1 = data.createByteArray();
                    int in2 = data.readInt();
                    byte[] in3 = data.createByteArray();

                    int len = data.readInt();
                    byte[] out4 = (len < 0) ? null : new byte[len];
                    ParcelWriter.writeResult(reply, calcCmac(in0, in1, in2, in3, out4), out4);
                    return true;
                }
                // Three input arrays, then the output length. The buffer filled by calcSignature
                // is returned through the shared helper.
                case TRANSACTION_calcSignature: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] in0 = data.createByteArray();
                    byte[] in1 = data.createByteArray();
                    byte[] in2 = data.createByteArray();

                    int len = data.readInt();
                    byte[] out3 = (len < 0) ? null : new byte[len];

                    ParcelWriter.writeResult(reply, calcSignature(in0, in1, in2, out3), out3);
                    return true;
                }
                // Codes not listed here go to Binder.onTransact, which handles the framework's own
                // codes and returns false for the rest. A false return makes the caller's transact
                // return false, which is the condition each proxy method uses to try the default
                // implementation.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
        /**
         * The client side. Each method writes the token and its arguments in the order the stub
         * reads them, makes a blocking call with flags 0, reads the header, the status and any
         * output arrays, and recycles both parcels. Without this order the stub would read the
         * arguments into the wrong parameters.
         */
        public static class SecurityOptProxy implements SecurityOpt {
            /**
             * Static and public, so one fallback object serves every proxy in the process. It is
             * normally filled through SecurityOptStub.setDefaultImpl.
             */
            public static SecurityOpt defaultImpl;
            /**
             * The binder for the service side. Every transaction goes through it, and asBinder
             * returns it.
             */
            public IBinder remote;

            public SecurityOptProxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Writes the int and the array as content, so the stub can read the array with
             * createByteArray. Only the status comes back.
             */
            public int loadKey(int src_id, byte[] src) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeInt(src_id);
                    _data.writeByteArray(src);
                    // Flags 0 makes this a two-way call that waits for the reply. A false return
                    // means the remote onTransact did not handle this code.
                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_loadKey, _data, _reply, 0);
                    // The fallback receives the caller's original arguments, so a local default
                    // writes straight into the caller's arrays. If no default is set, the code
                    // goes on to parse the reply even after a false return.
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().loadKey(src_id,src);
                    }

                    // Throws the exception the service side recorded, if any. Otherwise it
                    // consumes the header that writeNoException wrote.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Both parcels go back to the pool on every path, including the early return
                    // through the default implementation, since finally runs after that return
                    // too.
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int encryptWithIv(int src_id, byte[] iv, byte[] src) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeInt(src_id);
                    _data.writeByteArray(iv);

                    // -1 tells the stub to pass null in place of an output array. Any non-null
                    // buffer, even an empty one, sends its real length.
                    if (src == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(src.length);
                    }
                    boolean _status = this.remote.transact(TRANSACTION_encryptWithIv, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().encryptWithIv(src_id, iv, src);
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                    // Copies the reply's array into the caller's buffer instead of returning a new
                    // one. The stub allocated exactly the length sent, so the sizes line up when
                    // the reply carries that same array.
                    _reply.readByteArray(src);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int decryptWithIv(int src_id, byte[] iv, byte[] src) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeInt(src_id);
                    _data.writeByteArray(iv);

                    if (src == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(src.length);
                    }
                    boolean _status = this.remote.transact(TRANSACTION_decryptWithIv, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().decryptWithIv(src_id, iv, src);
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(src);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * key is the output buffer here, despite its name: only its length is sent, and the
             * reply overwrites its contents.
             */
            public int encryptWithKey(int i, byte[] input, byte[] key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeInt(i);
                    _data.writeByteArray(input);

                    if (key == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(key.length);
                    }
                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_encryptWithKey, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().encryptWithKey(i, input, key);
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(key);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Mirrors encryptWithKey under decryptWithKey's code, with key again receiving the
             * returned bytes.
             */
            public int decryptWithKey(int i, byte[] input, byte[] key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeInt(i);
                    _data.writeByteArray(input);

                    if (key == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(key.length);
                    }
                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_decryptWithKey, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().decryptWithKey(i, input, key);
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(key);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Sends three ints and the length of rnd. The bytes produced remotely are copied into
             * rnd after the status is read.
             */
            public int generateRandom(int btRndSetting, int btRndType, int loadindex, byte[] rnd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeInt(btRndSetting);
                    _data.writeInt(btRndType);
                    _data.writeInt(loadindex);

                    if (rnd == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(rnd.length);
                    }
                    boolean _status = this.remote.transact(TRANSACTION_generateRandom, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().generateRandom(btRndSetting, btRndType, loadindex, rnd);
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(rnd);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int calcMacExt(byte[] loadkeyindex, byte[] ksn_data, byte[] in_data, int data_len, int padding_index, int mac_mode, boolean isDes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeByteArray(loadkeyindex);
                    _data.writeByteArray(ksn_data);
                    _data.writeByteArray(in_data);
                    _data.writeInt(data_len);
                    _data.writeInt(padding_index);
                    _data.writeInt(mac_mode);
                    _data.writeInt(isDes ? 1 : 0);
                    boolean _status = this.remote.transact(TRANSACTION_calcMacExt, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().calcMacExt(loadkeyindex, ksn_data, in_data, data_len, padding_index, mac_mode, isDes);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Both arrays are written in full and only the status is read, so out keeps whatever
             * the caller put in it.
             */
            public int rsaEncrypt(byte[] in, byte[] out) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeByteArray(in);
                    _data.writeByteArray(out);
                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_rsaEncrypt, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().rsaEncrypt(in, out);
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Same shape as rsaEncrypt: the two arrays are sent whole, and neither is updated from
             * the reply.
             */
            public int rsaDecrypt(byte[] encrypt, byte[] decrypt) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeByteArray(encrypt);
                    _data.writeByteArray(decrypt);
                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_rsaDecrypt, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().rsaDecrypt(encrypt, decrypt);
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Only the length of out is sent. For example, a 32-byte array asks for 32 bytes,
             * which are copied into it when the call returns.
             */
            public int getRandom(byte[] out) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    if (out == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(out.length);
                    }

                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_getRandom, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().getRandom(out);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(out);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int encryptPinBlock(byte[] tmk, byte[] baPan, byte[] mReplace, byte[] data, int length, byte[] encMode, byte[] pinBlock) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeByteArray(tmk);
                    _data.writeByteArray(baPan);
                    _data.writeByteArray(mReplace);
                    _data.writeByteArray(data);
                    _data.writeInt(length);
                    _data.writeByteArray(encMode);
                    if (pinBlock == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(pinBlock.length);
                    }

                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_encryptPinBlock, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().encryptPinBlock(tmk, baPan, mReplace, data, length, encMode, pinBlock);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(pinBlock);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int signData(byte[] in, byte[] signature, byte[] out) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeByteArray(in);
                    _data.writeByteArray(signature);
                    if (out == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(out.length);
                    }

                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_signData, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().signData(in, signature, out);
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(out);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getKeyLabel(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeInt(index);
                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_getKeyLabel, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().getKeyLabel(index);
                    }

                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int encryptAES(byte[] src, byte[] dest) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeByteArray(src);
                    if (dest == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(dest.length);
                    }

                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_encryptAES, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().encryptAES(src, dest);
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(dest);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int decryptAES(byte[] data, byte[] destData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeByteArray(data);
                    if (destData == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(destData.length);
                    }

                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_decryptAES, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().decryptAES(data, destData);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(destData);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Sends only the interface token and reads back a single int.
             */
            public int getStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_getStatus, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().getStatus();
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
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_getVersion, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().getVersion();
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
            public String getKeyInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_getKeyInfo, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().getKeyInfo();
                    }
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int calcSignature(byte[] uuid, byte[] packageName, byte[] data, byte[] out) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeByteArray(uuid);
                    _data.writeByteArray(packageName);
                    _data.writeByteArray(data);
                    if (out == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(out.length);
                    }

                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_calcSignature, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().calcSignature(uuid, packageName, data, out);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(out);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int calcHash(byte[] uuid, byte[] packageName, byte[] out) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeByteArray(uuid);
                    _data.writeByteArray(packageName);
                    if (out == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(out.length);
                    }

                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_calcHash, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().calcHash(uuid, packageName, out);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(out);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int encryptAndWrap(byte[] aesKey, byte[] iv, byte[] param3, byte[] param4, int ivLen, byte[] pinFormat, byte[] wrappedAesKey) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeByteArray(aesKey);
                    _data.writeByteArray(iv);
                    _data.writeByteArray(param3);
                    _data.writeByteArray(param4);
                    _data.writeInt(ivLen);
                    _data.writeByteArray(pinFormat);
                    if (wrappedAesKey == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(wrappedAesKey.length);
                    }

                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_encryptAndWrap, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().encryptAndWrap(aesKey, iv, param3, param4, ivLen, pinFormat, wrappedAesKey);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(wrappedAesKey);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int decryptKey(byte[] cryptData, byte[] keyIndex, byte[] out) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeByteArray(cryptData);
                    _data.writeByteArray(keyIndex);
                    if (out == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(out.length);
                    }

                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_decryptKey, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().decryptKey(cryptData, keyIndex, out);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(out);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int decryptTrack(int i, int dataLen, byte[] data, byte[] out) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeInt(i);
                    _data.writeInt(dataLen);
                    _data.writeByteArray(data);
                    if (out != null) {
                        _data.writeInt(out.length);
                    } else {
                        _data.writeInt(-1);
                    }
                    boolean _status = this.remote.transact(TRANSACTION_decryptTrack, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().decryptTrack(i, dataLen, data, out);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(out);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int encryptTrack(byte[] bcpData, byte[] ksn, int mtype, byte[] key, byte[] key_out) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeByteArray(bcpData);
                    _data.writeByteArray(ksn);
                    _data.writeInt(mtype);
                    _data.writeByteArray(key);
                    if (key_out == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(key_out.length);
                    }

                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_encryptTrack, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().encryptTrack(bcpData, ksn, mtype, key, key_out);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(key_out);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int checkData(byte[] in) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeByteArray(in);
                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_checkData, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().checkData(in);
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
            public int encryptData(int keyId, byte[] uuid, byte[] out, int paddingIndex, int dataLength, int role, boolean isLastBlock) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeInt(keyId);
                    _data.writeByteArray(uuid);
                    _data.writeByteArray(out);
                    _data.writeInt(paddingIndex);
                    _data.writeInt(dataLength);
                    _data.writeInt(role);
                    _data.writeInt(isLastBlock ? 1 : 0);
                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_encryptData, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().encryptData(keyId, uuid, out, paddingIndex, dataLength, role, isLastBlock);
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
            public int hashSha(byte[] in) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeByteArray(in);
                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_hashSha, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().hashSha(in);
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
            public int updateKeyAttr(byte by_KeyType, int i_KeyID, String by_KeyRecord, byte[] bo_RetStatus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeByte(by_KeyType);
                    _data.writeInt(i_KeyID);
                    _data.writeString(by_KeyRecord);
                    if (bo_RetStatus == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(bo_RetStatus.length);
                    }
                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_updateKeyAttr, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().updateKeyAttr(by_KeyType, i_KeyID, by_KeyRecord, bo_RetStatus);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(bo_RetStatus);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getKeyByName(String tag, byte[] idx) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeString(tag);
                    if (idx == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(idx.length);
                    }

                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_getKeyByName, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().getKeyByName(tag, idx);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(idx);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int calcCmac(byte[] date, byte[] ksn, int keyType, byte[] key, byte[] cmac) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeByteArray(date);
                    _data.writeByteArray(ksn);
                    _data.writeInt(keyType);
                    _data.writeByteArray(key);
                    if (cmac == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(cmac.length);
                    }
                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_calcCmac, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().calcCmac(date, ksn, keyType, key, cmac);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(cmac);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int verifyMac(byte[] key, byte[] iv, byte[] ivLen, byte[] outputCiphertext, byte[] keyLen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeByteArray(key);
                    _data.writeByteArray(iv);
                    _data.writeByteArray(ivLen);
                    _data.writeByteArray(outputCiphertext);
                    _data.writeByteArray(keyLen);
                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_verifyMac, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().verifyMac(key, iv, ivLen, outputCiphertext, keyLen);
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
            public int generateKeyPair(byte[] bKey, byte[] bValue, byte[] bType, byte[] keyData, byte[] pubKey, byte[] sRSAKey) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeByteArray(bKey);
                    _data.writeByteArray(bValue);
                    _data.writeByteArray(bType);
                    _data.writeByteArray(keyData);
                    if (pubKey == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(pubKey.length);
                    }
                    if (sRSAKey == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(sRSAKey.length);
                    }
                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_generateKeyPair, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().generateKeyPair(bKey, bValue, bType, keyData, pubKey, sRSAKey);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(pubKey);
                    _reply.readByteArray(sRSAKey);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int cipherBlock(int mode, int keyIndex, byte[] data, byte[] out) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(SecurityOptStub.DESCRIPTOR);
                    _data.writeInt(mode);
                    _data.writeInt(keyIndex);
                    _data.writeByteArray(data);
                    if (out == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(out.length);
                    }
                    boolean _status = this.remote.transact(SecurityOpt.SecurityOptStub.TRANSACTION_cipherBlock, _data, _reply, 0);
                    if (!_status && SecurityOpt.SecurityOptStub.getDefaultImpl() != null) {
                        return SecurityOpt.SecurityOptStub.getDefaultImpl().cipherBlock(mode, keyIndex, data, out);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(out);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Returns the same token that every method writes at the start of its parcel.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

        }
    }

    /**
     * An implementation that does no work: every int method returns 0, getKeyInfo and getKeyLabel
     * return null, and no array argument is written. Output buffers passed to it keep whatever
     * they held.
     */
    class SecurityOptDefault implements SecurityOpt {

        @Override
        public int encryptPinBlock(byte[] tmk, byte[] baPan, byte[] mReplace, byte[] data,
                                   int length, byte[] encMode, byte[] pinBlock) throws RemoteException {
            return 0;
        }

        @Override
        public int encryptAndWrap(byte[] aesKey, byte[] iv, byte[] param3, byte[] param4, int ivLen, byte[] pinFormat, byte[] wrappedAesKey) throws RemoteException {
            return 0;
        }

        @Override
        public int encryptWithIv(int src_id, byte[] iv, byte[] src) throws RemoteException {
            return 0;
        }

        @Override
        public int decryptWithIv(int src_id, byte[] iv, byte[] src) throws RemoteException {
            return 0;
        }

        @Override
        public int getRandom(byte[] out)
                throws RemoteException {
            return 0;
        }

        @Override
        public int generateRandom(int keyId, int cipherMode, int cipherType, byte[] out)
                throws RemoteException {
            return 0;
        }

        @Override
        public int getStatus()
                throws RemoteException {
            return 0;
        }

        @Override
        public int getVersion()
                throws RemoteException {
            return 0;
        }

        @Override
        public String getKeyInfo()
                throws RemoteException {
            return null;
        }

        @Override
        public int calcSignature(byte[] uuid, byte[] packageName, byte[] data, byte[] out)
                throws RemoteException {
            return 0;
        }

        @Override
        public int checkData(byte[] in)
                throws RemoteException {
            return 0;
        }

        @Override
        public int hashSha(byte[] in)
                throws RemoteException {
            return 0;
        }

        @Override
        public int calcHash(byte[] uuid, byte[] packages, byte[] out)
                throws RemoteException {
            return 0;
        }

        @Override
        public int decryptKey(byte[] cryptData, byte[] keyIndex, byte[] out)
                throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            // No binder backs this object, so it cannot be handed to another process the way the
            // stub or the proxy can.
            return null;
        }

        @Override
        public int loadKey(int ruleId, byte[] ruleData)
                throws RemoteException {
            return 0;
        }

        @Override
        public int calcMacExt(byte[] keyId, byte[] keyMode, byte[] mac, int keyType, int signBits, int macLength, boolean correct)
                throws RemoteException {
            return 0;
        }

        @Override
        public int decryptTrack(int i, int dataLen, byte[] data, byte[] out)
                throws RemoteException {
            return 0;
        }

        @Override
        public int encryptTrack(byte[] bcpData, byte[] ksn, int mtype, byte[] key, byte[] key_out)
                throws RemoteException {
            return 0;
        }

        @Override
        public int decryptWithKey(int mode, byte[] data, byte[] key)
                throws RemoteException {
            return 0;
        }

        @Override
        public int encryptWithKey(int mode, byte[] data, byte[] key)
                throws RemoteException {
            return 0;
        }

        @Override
        public int generateKeyPair(byte[] bKey, byte[] bValue, byte[] bType, byte[] keyData, byte[] pubKey, byte[] sRSAKey) throws RemoteException {
            return 0;
        }

        @Override
        public int signData(byte[] encrypt, byte[] signature, byte[] out) throws RemoteException {
            return 0;
        }

        @Override
        public int encryptAES(byte[] input, byte[] output) throws RemoteException {
            return 0;
        }

        @Override
        public int decryptAES(byte[] input, byte[] output) throws RemoteException {
            return 0;
        }

        @Override
        public int rsaEncrypt(byte[] encrypt, byte[] decrypt) throws RemoteException {
            return 0;
        }

        @Override
        public int rsaDecrypt(byte[] encrypt, byte[] decrypt) throws RemoteException {
            return 0;
        }

        @Override
        public int cipherBlock(int mode, int keyIndex, byte[] data, byte[] out) throws RemoteException {
            return 0;
        }

        @Override
        public String getKeyLabel(int index) throws RemoteException {
            return null;
        }

        @Override
        public int updateKeyAttr(byte by_KeyType, int i_KeyID, String by_KeyRecord, byte[] bo_RetStatus) throws RemoteException {
            return 0;
        }

        @Override
        public int getKeyByName(String tag, byte[] idx) throws RemoteException {
            return 0;
        }

        @Override
        public int calcCmac(byte[] date, byte[] ksn, int length, byte[] stated, byte[] cmac) throws RemoteException {
            return 0;
        }

        @Override
        public int verifyMac(byte[] mktpdi, byte[] ksn, byte[] mac, byte[] data, byte[] length) throws RemoteException {
            return 0;
        }

        @Override
        public int encryptData(int keyId, byte[] uuid, byte[] data, int offset, int dataLength, int dataType, boolean isLastBlock) throws RemoteException {
            return 0;
        }
    }

}
