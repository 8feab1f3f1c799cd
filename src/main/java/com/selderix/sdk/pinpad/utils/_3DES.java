/*
 * Implements DES-based block encryption, CBC chaining, a 3DES CMAC and hex helpers.
 * ThreeDes_crypt16 and ThreeDes_Decrypt16 build two-key EDE from the single-DES primitives
 * des_Ecrypt and des_Decrypt, which run the JCE in ECB mode with no padding. cbc_crypt and
 * cbc_decrypt chain blocks through either primitive depending on key length. des3_cmac derives two
 * subkeys with gen_subkey and left_shift, then pads, XORs and encrypts block by block. The
 * primitives return null when the JCE throws, and the CBC methods do the same.
 */
package com.selderix.sdk.pinpad.utils;

import android.device.StringConcat;
import android.util.Log;

import com.selderix.i9000s.api.emv.Funs;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class _3DES {
    static String DES = "DES/ECB/NoPadding";
    static int DES_BLOCKSIZE = 8;
    /**
     * 3DES (EDE) with a 16-byte key: the first 8 bytes are the left key, the last 8 bytes the right key.
     * The data is zero-padded to a multiple of 8 bytes and processed block by block.
     **/

    public static byte[] ThreeDes_crypt16(byte[] key,byte[] data){
        // Empty input yields an empty array before any key handling, so an empty message never
        // reaches the cipher.
        if (data.length == 0) {
            return new byte[data.length];
        }
        int datasize = 0;
        if (data.length >= 0){
            datasize = data.length;
        }else {
            datasize = 8;
        }
        // Round up to whole 8-byte blocks, e.g. 10 bytes gives times 2 and a 16-byte result.
        int times = datasize / 8;
        if ( datasize % 8 != 0){
            times+=1;
        }
        byte[] rightKey = new byte[key.length/2];
        byte[] leftKey = new byte[key.length/2];
        // Bytes 0-7 of the key go to the left key and bytes 8-15 to the right key, so the key must
        // hold at least 16 bytes.
        System.arraycopy(key,0, leftKey,0,8);
        System.arraycopy(key,8, rightKey,0,8);

        byte[] datacr = new byte[times*8];
        byte[] crtmp = new byte[8];
        byte[] cr = new byte[times*8];
        // datacr is already zeroed, so a short final block is padded with zeros.
        System.arraycopy(data,0,datacr,0,data.length);
        for(int m=0; m<times; m++) {
            System.arraycopy(datacr, m * 8, crtmp, 0, 8);
            // Each block is encrypted under the left key, decrypted under the right key, then
            // encrypted again under the left key.
            System.arraycopy(des_Ecrypt(leftKey, des_Decrypt(rightKey, des_Ecrypt(leftKey, crtmp))), 0, cr, m * 8, 8);

        }
        byte[] result = new byte[times * 8];
        System.arraycopy(cr, 0, result, 0, times * 8);
        return result;

    }
    public static byte[] ThreeDes_Decrypt16(byte[] key,byte[] data){
        if (data.length == 0) {
            return new byte[data.length];
        }
        int datasize = 0;
        if (data.length >= 0){
            datasize = data.length;
        }else {
            datasize = 8;
        }
        int times = datasize / 8;
        if ( datasize % 8 != 0){
            times+=1;
        }
        byte[] rightKey = new byte[key.length/2];
        byte[] leftKey = new byte[key.length/2];
        System.arraycopy(key,0, leftKey,0,8);
        System.arraycopy(key,8, rightKey,0,8);

        byte[] datacr = new byte[times*8];
        byte[] crtmp = new byte[8];
        byte[] cr = new byte[times*8];
        System.arraycopy(data,0,datacr,0,data.length);
        for(int m=0; m<times; m++) {
            System.arraycopy(datacr, m * 8, crtmp, 0, 8);
            // Inverts the EDE of ThreeDes_crypt16: decrypt under the left key, encrypt under the
            // right key, decrypt under the left key.
            System.arraycopy(des_Decrypt(leftKey, des_Ecrypt(rightKey, des_Decrypt(leftKey, crtmp))), 0, cr, m * 8, 8);

        }
        byte[] result = new byte[times * 8];
        System.arraycopy(cr, 0, result, 0, times * 8);
        return result;

    }

    public static byte[] cbc_crypt(byte[] iv,byte[] key,byte[] source){
        byte[] value =  new byte[source.length];
        byte[] x = new byte[8];
        int time = source.length/8;
        Arrays.fill(x, (byte) 0x00);
        try {
            // The IV seeds the chaining value, so it must be at most 8 bytes; a shorter IV leaves
            // the rest of x zero.
            System.arraycopy(iv,0,x,0,iv.length);
            for (int m =0; m< time;m++){
                for(int i=0;i<8 ;i++ ){
                    // Each plaintext block is XORed with the previous ciphertext, or with the IV
                    // for the first block. Only whole 8-byte blocks are processed, and any
                    // trailing bytes of value stay zero.
                    x[i] = (byte)(x[i]^source[i+8*m]);
                }
                // single DES for an 8-byte key, otherwise 3DES
                if (key.length == 8){
                    x = des_Ecrypt(key,x);
                }else {
                    x = ThreeDes_crypt16(key,x);
                }
                System.arraycopy(x,0,value,8*m,x.length);
            }
            return value;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] cbc_decrypt(byte[] iv,byte[] key,byte[] source){
        byte[] value =  new byte[source.length];
        byte[] x = new byte[8];
        int time = source.length/8;
        Arrays.fill(x, (byte) 0x00);
        try {
            // Walking from the last block down works because each plaintext depends only on
            // ciphertext blocks in source, which is never modified.
            for (int m =time-1; m>= 0;m--){
                System.arraycopy(source,m*8,x,0,x.length);
                // single DES for an 8-byte key, otherwise 3DES
                if (key.length == 8){
                    x = des_Decrypt(key,x);
                }else {
                    x = ThreeDes_Decrypt16(key,x);
                }

               // Only the first block is XORed with the IV; every later block uses the preceding
               // ciphertext block.
               if (m == 0){
                   for(int i=0;i<8 ;i++ ){
                       x[i] = (byte)(x[i]^iv[i]);
                   }
                   System.arraycopy(x,0,value,8*m,x.length);
                   break;
               }
                for(int i=0;i<8 ;i++ ){
                    x[i] = (byte)(x[i]^source[8*(m-1)+i]);
                }
                System.arraycopy(x,0,value,8*m,x.length);
            }
            return value;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /* K1 generation, used for calculating K1, K2 sub keys */
    public static void gen_subkey(byte[] key, byte[] k1, byte[] k2)
    {
        byte[] k = new byte[DES_BLOCKSIZE];
        byte[] l = new byte[DES_BLOCKSIZE];

        Arrays.fill(k, (byte) 0x00);
        Arrays.fill(l, (byte) 0x00);
        Arrays.fill(k1, (byte) 0x00);
        Arrays.fill(k2, (byte) 0x00);

        // Encrypt a zero block to derive the k1, k2 sub keys
        Funs.memcpy(l, ThreeDes_crypt16(key, k), DES_BLOCKSIZE);
        //left shift first, and xor last byte with 0x1b if first bit of l_0 or l_1 are not 0.
        left_shift(k1, l);
        // 0x1b is the reduction constant for a 64-bit block, applied when the bit shifted out was
        // set.
        if ((l[0] & 0x80) != 0)
            k1[DES_BLOCKSIZE - 1] ^= 0x1b;

        // K2 is derived from K1 exactly as K1 was from L.
        left_shift(k2, k1);
        if ((k1[0] & 0x80) != 0)
            k2[DES_BLOCKSIZE - 1] ^= 0x1b;
    }

    /**
     * Writes 0x80 at offset and zeros after it, so offset must be 0 to 7. With offset 0 the block
     * becomes 80 00 00 00 00 00 00 00.
     */
    public static void add_padding(byte[] lastb, int offset)
    {
        for (int i = offset; i < DES_BLOCKSIZE; i++) {
            lastb[i] = (byte) 0x00;
        }
        /* ISO pad */
        lastb[offset] = (byte) 0x80;
    }


    /**
     * Writes the XOR of a and b into c; c may be the same array as a or b.
     */
    public static void block_xor_triple(byte[] a, byte[] b, byte[] c)
    {
        for (int i = 0; i < DES_BLOCKSIZE; i++) {
            c[i] = (byte) (a[i] ^ b[i]);
        }
    }

    /**
     * Shifts the 8-byte big-endian value left by one bit, dropping the top bit.
     */
    public static void left_shift(byte[] output, byte[] input)
    {
        byte hi, lo;

        //Bit shift
        lo = 0;
        for (int i = DES_BLOCKSIZE - 1; i >= 0; i--) {
            hi = (byte) ((input[i] << 1) & 0xff);
            output[i] = (byte) (hi | lo);
            // Carries the top bit of this byte into the low bit of the byte to its left. For
            // example, input 01 80 gives output 03 00.
            lo = (byte) (((input[i] >> 7) & 0x1) & 0xff);
        }
    }
    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            // An odd-length string drops its last character, and a non-hex pair throws
            // NumberFormatException.
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                 buffer[i] = (byte) Integer.parseInt(
                         str.substring(i * 2, i * 2 + 2), 16);
            }
            return buffer;
        }
    }
    /*Bytes to hex*/
    public static String byte2hex(byte[] b) {
        String hs = "";
        String stmp = "";
        for (int n = 0; n < b.length; n++) {
            stmp = (Integer.toHexString(b[n] & 0xff));
            // Pads each byte to two lowercase hex digits, e.g. 0x0a gives "0a".
            for(int m = stmp.length();m<2;m++)
                hs+="0";
            hs += stmp;
        }
       return hs.toString();
    }
    /**
     * CMAC over the first msg_size bytes of msg, using 3DES with the given 16-byte key.
     * @param msg message data
     * @param msg_size number of bytes of msg to authenticate
     * @param key 16-byte 3DES key
     * @return the 8-byte MAC
     */
    public static byte[] des3_cmac(byte[] msg, int msg_size, byte[] key)
    {
        byte[] subKey1 = new byte[DES_BLOCKSIZE] ;
        byte[] subKey2 = new byte[DES_BLOCKSIZE] ;
        byte[] block = new byte[DES_BLOCKSIZE] ;
        byte[] ds  = new byte[DES_BLOCKSIZE] ;
        byte[] intermediate = new byte[DES_BLOCKSIZE] ;
        byte[] mac_value = new byte[DES_BLOCKSIZE] ;
        Arrays.fill(subKey1, (byte) 0x00);
        Arrays.fill(subKey2, (byte) 0x00);
        Arrays.fill(block, (byte) 0x00);
        Arrays.fill(ds, (byte) 0x00);
        Arrays.fill(intermediate, (byte) 0x00);
        Arrays.fill(mac_value, (byte) 0x00);

        //get two subkeys
        gen_subkey(key, subKey1, subKey2);
        //splits the message into n 64-bit blocks
        for (int i = 0; i < msg_size || (i == 0 && msg_size == 0); i += DES_BLOCKSIZE) {
            // The loop runs once even for an empty message, so its single block becomes pure
            // padding.
            if (i + DES_BLOCKSIZE > msg_size)
            {
                // Copies the msg_size - i bytes left in a partial final block.
                System.arraycopy(msg,i ,block ,0 ,DES_BLOCKSIZE-(i+DES_BLOCKSIZE-msg_size) );
            }
            else
            {
                System.arraycopy(msg,i,block,0,DES_BLOCKSIZE);
            }

            if (i + DES_BLOCKSIZE > msg_size) {
                add_padding(block, msg_size - i);
            }
            block_xor_triple(block, mac_value, ds);
            // A full final block is XORed with K1, a padded final block with K2, and earlier
            // blocks go through unchanged. For msg_size 12, i = 0 is a plain block and i = 8
            // copies 4 bytes, pads at offset 4 and uses K2. For msg_size 16 the block at i = 8
            // uses K1.
            if (i + DES_BLOCKSIZE == msg_size) {
                block_xor_triple(ds, subKey1, intermediate);
            } else if (i + DES_BLOCKSIZE > msg_size) {
                block_xor_triple(ds, subKey2, intermediate);
            } else {
                Funs.memcpy(intermediate, ds, DES_BLOCKSIZE);
            }
            // The chained value after the last block is the MAC.
            Funs.memcpy(mac_value, ThreeDes_crypt16(key, intermediate), DES_BLOCKSIZE);
            Arrays.fill(block, (byte) 0x00);
        }

        Log.e("applog","mac_value="+Funs.bytesToHexString(mac_value));
        return mac_value;
    }
    /**
     * DESKeySpec reads the first 8 bytes of the key, and the ECB mode with no padding needs input
     * in multiples of 8 bytes; any exception returns null.
     */
    public static byte[] des_Ecrypt(byte[] key,byte []orig) {

        try{
            DESKeySpec dks= new DESKeySpec (key); // 构建DESKeySpec对象
            SecretKeyFactory keyFactory= SecretKeyFactory.getInstance("DES"); // 创建密钥工厂
            SecretKey secretKey=keyFactory.generateSecret(dks); // 将DESKeySpec对象转换成SecretKey对象
            Cipher cipher=Cipher.getInstance(DES);//创建Cipher对象
            cipher.init(Cipher.ENCRYPT_MODE, secretKey); // 初始化Cipher对象
            return cipher.doFinal(orig); // 执行加密操作
        }catch(Exception e){
            e.printStackTrace();

        }
     return null;

    }
    /**
     * Mirrors des_Ecrypt in decrypt mode, with the same key and length rules and null on failure.
     */
    public static byte[] des_Decrypt(byte[] key,byte []orig) {

        try{
            DESKeySpec dks= new DESKeySpec (key); // 构建DESKeySpec对象
            SecretKeyFactory keyFactory= SecretKeyFactory.getInstance("DES"); // 创建密钥工厂
            SecretKey secretKey=keyFactory.generateSecret(dks); // 将DESKeySpec对象转换成SecretKey对象
            Cipher cipher=Cipher.getInstance(DES);//创建Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, secretKey); // 初始化Cipher对象
            return cipher.doFinal(orig); // 执行解密操作
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public String moveRigZero(String str, int onelen, String onezero) {
        // Appends onezero until the string reaches at least onelen characters.
        while (str.length() < onelen) {
            str = StringConcat.concat(str, onezero);
        }
        return str;
    }

    /**
     * Cuts temp into 16-character chunks and right-pads the last chunk with "0".
     */
    public String[] retData(String temp) {
        int count;
        if (temp.length() % 16 == 0) {
            count = temp.length() / 16;
        } else {
            count = temp.length() / 16 + 1;
        }
        // 如果只有一个长度不足16的数据源要排除这个情况
        if (count == 1) {
            count = 2;
        }
        String[] tempStr = new String[count];
        for (int i = 0; i < count; i++) {
            if (temp.length() < 16) {
                // 如果长度小于16的话就不用继续截取字符串了，截取字符串没有意义了
                tempStr[i] = moveRigZero(temp, 16, "0");
                break;
            }
            tempStr[i] = temp.substring(0, 16);
            temp = temp.substring(16);
        }
        return tempStr;
    }
}
