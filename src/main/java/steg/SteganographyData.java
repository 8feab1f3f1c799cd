/*
 * Holds the state of one steganography decode: source image, flags, plain and encrypted text,
 * output image and payload bytes. It also supplies a static decrypt helper and loads the source
 * image from the app's files directory.
 */
package steg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import app.log.Logger;

public class SteganographyData {

    public final static String tag = "com.sdk.common.utils.steg.c";

    public Bitmap image;

    /**
     * Read from files/conffiles/splash_logo.png by loadImageFile.
     */
    public String imageFileName = "splash_logo.png";

    public String directoryName = "conffiles";
    public Boolean decoded = false;
    public Boolean encoded = false;
    /**
     * Starts true; only the setter changes it.
     */
    public Boolean secretKeyWrong = true;
    public String message = "";
    public String encryptedMessage = "";
    /**
     * A 600 by 600 ARGB bitmap is allocated on every construction.
     */
    public Bitmap encodedImage = Bitmap.createBitmap(600,600, Bitmap.Config.ARGB_8888);
    public byte[] encryptedZip = {};

    public SteganographyData() {
    }

    /**
     * Returns null for null input or any decryption error, logging the error message.
     */
    public static byte[] decryptMessage(String message) {

        try {
            if (message != null) {
                MessageDecryptor md =
                        new MessageDecryptor();
                byte[] pt =
                        md.decrypt(message);
                return pt;
            }

        } catch (Exception ex) {
            Logger.getInstance().debug(tag, "Error : " + ex.getMessage() + " , may be due to wrong key.");
        }
        return null;
    }

    public Bitmap getEncodedImage() {
        return encodedImage;
    }

    /**
     * Loads the bitmap from the configuration directory.
     */
    public void loadImageFile(Context context) {
        File confDir = new File(context.getFilesDir(), directoryName);
        File imageFile = new File(confDir, imageFileName);
        // decodeFile returns null when the file is missing or unreadable, leaving image null.
        image = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
    }

    public void setEncodedImage(Bitmap encodedImage) {
        this.encodedImage = encodedImage;
    }

    public void setDecoded(Boolean decoded) {
        this.decoded = decoded;
    }

    public void setEncryptedZip(byte[] encryptedZip) {
        this.encryptedZip = encryptedZip;
    }

    public String getEncryptedMessage() {
        return encryptedMessage;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setEncoded(Boolean encoded) {
        this.encoded = encoded;
    }

    public void setEncryptedMessage(String encryptedMessage) {
        this.encryptedMessage = encryptedMessage;
    }

    public void setSecretKeyWrong(Boolean secretKeyWrong) {
        this.secretKeyWrong = secretKeyWrong;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public byte[] getEncryptedZip() {
        return encryptedZip;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getDecoded() {
        return decoded;
    }

    public Boolean getEncoded() {
        return encoded;
    }

    public Boolean getSecretKeyWrong() {
        return secretKeyWrong;
    }

}
