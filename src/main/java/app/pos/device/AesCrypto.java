/*
 * Static helpers that AES-encrypt and decrypt strings and byte arrays and carry ciphertext as hex
 * or Base64 text. Keys come either straight from caller data (a String read as ASCII, or a byte
 * array) or from deriveKey, which turns a seed of any length into a 128-bit key, so both ends of a
 * round trip must use the same key source. The string methods let exceptions propagate, while
 * decryptWithSeed and the byte-array methods log the failures they catch and return null. No state
 * is shared between calls.
 */
package app.pos.device;

import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

public class AesCrypto {
    /**
     * Algorithm name for SecretKeySpec and KeyGenerator; decryptWithSeed also passes it alone to
     * Cipher.getInstance, leaving mode and padding to the provider's default.
     */
    public static final String ALGORITHM_NAME = "AES";
    /**
     * Used by every cipher method here except decryptWithSeed; PKCS5 padding adds 1 to 16 bytes,
     * so 5 plaintext bytes encrypt to 16 and 16 bytes to 32, and ciphertext to decrypt must be a
     * non-zero multiple of 16.
     */
    public static final String ECB_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    public static final String CBC_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final String ECB_TRANSFORMATION_ALT = "AES/ECB/PKCS5Padding"; 
    
    
    public static String decryptHex(String hexCiphertext, String secretKey) throws Exception {
        // The key string's ASCII bytes are the raw key, so it must be 16, 24 or 32 characters; any
        // other length makes cipher.init throw InvalidKeyException to the caller.
        SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes("ASCII"), ALGORITHM_NAME);
        Cipher cipher = Cipher.getInstance(ECB_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        
        byte[] decryptedData = cipher.doFinal(hexToBytes(hexCiphertext));
        // Decoded with the platform default charset, mirroring plaintext.getBytes() in
        // encryptToHex and encryptToBase64.
        return new String(decryptedData);
    }
    
   
    public static String decryptHexEcb(String hexCiphertext, String secretKey) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes("ASCII"), ALGORITHM_NAME);
        Cipher cipher = Cipher.getInstance(ECB_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        
        byte[] decryptedData = cipher.doFinal(hexToBytes(hexCiphertext));
        return new String(decryptedData);
    }
    
   
    public static String decryptBase64(String b64Ciphertext, String secretKey) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes("ASCII"), ALGORITHM_NAME);
        Cipher cipher = Cipher.getInstance(ECB_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        
        byte[] decryptedData = cipher.doFinal(Base64.decode(b64Ciphertext, Base64.DEFAULT));
        return new String(decryptedData);
    }
    
    
    public static String encryptToHex(String plaintext, String secretKey) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes("ASCII"), ALGORITHM_NAME);
        Cipher cipher = Cipher.getInstance(ECB_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        
        byte[] encryptedData = cipher.doFinal(plaintext.getBytes());
        return toHexString(encryptedData);
    }
    
   
    public static String encryptToBase64(String plaintext, String secretKey) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(secretKey.getBytes("ASCII"), ALGORITHM_NAME);
        Cipher cipher = Cipher.getInstance(ECB_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        
        byte[] encryptedData = cipher.doFinal(plaintext.getBytes());
        // With DEFAULT flags the encoded text is line-wrapped and ends with a newline, so callers
        // embedding or comparing it get those characters too.
        return Base64.encodeToString(encryptedData, Base64.DEFAULT);
    }
    
    
    public static String toHexString(byte[] data) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF maps a negative byte into 0–255: byte -1 becomes 255, "ff"; byte
            // 10 gives "a", which the next step pads to "0a" so each byte takes exactly two
            // lowercase characters.
            String hex = Integer.toHexString(0xFF & data[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }
    
    
    // Decrypts hex ciphertext with the 128-bit key that deriveKey generates from keySeed.
    public static String decryptWithSeed(String ciphertext, String keySeed) {
        // Empty input returns null before parsing; a null ciphertext throws NullPointerException
        // here instead.
        if (ciphertext.length() < 1) {
            return null;
        }
        // Parsed outside the try block, so a non-hex character escapes as NumberFormatException
        // rather than being logged and turned into null.
        byte[] ciphertextBytes = hexToBytes(ciphertext);
        
        try {
            // The seed is read as UTF-8 and must match the one used to encrypt; a wrong key
            // usually surfaces as BadPaddingException, which is logged and yields null.
            SecretKeySpec keySpec = deriveKey(keySeed.getBytes("UTF-8"));
            
            Cipher cipher = Cipher.getInstance(ALGORITHM_NAME);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            
            byte[] decrypted = cipher.doFinal(ciphertextBytes);
            return new String(decrypted, "UTF-8");
        } catch (Exception e) {
            Log.e("AesCrypto", "decryptWithSeed failed", e);
            return null;
        }
    }
    
    
    public static byte[] decryptBytes(byte[] ciphertext, byte[] key) {
        try {
            // Caught exceptions are printed and become null, so callers must check the result; a
            // null or empty key array throws IllegalArgumentException from SecretKeySpec, which is
            // not caught.
            SecretKeySpec keySpec = new SecretKeySpec(key, ALGORITHM_NAME);
            Cipher cipher = Cipher.getInstance(ECB_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            
            return cipher.doFinal(ciphertext);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | 
                 IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    
    public static byte[] decryptBytesWithSeed(byte[] ciphertext, byte[] seed) {
        try {
            // An equal seed gives the same key as encryptBytesWithSeed, so the two form a round
            // trip.
            SecretKeySpec keySpec = deriveKey(seed);
            Cipher cipher = Cipher.getInstance(ECB_TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            
            return cipher.doFinal(ciphertext);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | 
                 IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    
    public static byte[] encryptBytes(byte[] plaintext, byte[] key) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(key, ALGORITHM_NAME);
            Cipher cipher = Cipher.getInstance(ECB_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            
            return cipher.doFinal(plaintext);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | 
                 IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    
    public static byte[] encryptBytesWithSeed(byte[] plaintext, byte[] seed) {
        try {
            // A null plaintext or seed throws NullPointerException here, which is outside the
            // caught exception types.
            Log.e("encryptECB1", "context len:" + plaintext.length);
            Log.e("encryptECB1", "key len:" + seed.length);
            
            SecretKeySpec keySpec = deriveKey(seed);
            Cipher cipher = Cipher.getInstance(ECB_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            
            return cipher.doFinal(plaintext);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | 
                 IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    
    // Generates a 128-bit AES key from a SHA1PRNG SecureRandom seeded with the given bytes.
    public static SecretKeySpec deriveKey(byte[] seed) throws NoSuchAlgorithmException {
        KeyGenerator keyGen = KeyGenerator.getInstance(ALGORITHM_NAME);
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        // Seeding before keyGen.init is what makes equal seeds yield equal 16-byte keys; this
        // depends on the SHA1PRNG implementation the platform supplies.
        random.setSeed(seed);
        keyGen.init(128, random);
        
        SecretKey key = keyGen.generateKey();
        byte[] keyBytes = key.getEncoded();
        return new SecretKeySpec(keyBytes, ALGORITHM_NAME);
    }
    
    
    public static byte[] hexToBytes(String hexString) {
        // Two hex digits per byte and an odd trailing digit is dropped: "0aF" gives one byte, 10,
        // and "ff" gives 255, stored as byte -1 by byteValue.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }
}
