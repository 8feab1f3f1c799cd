/*
 * Parcelable holder for lookup data: a metadata string, a DataHolder, a file descriptor, an update
 * time and a state byte array travel as SafeParcel fields 2 to 6. The contents payload is never
 * sent inline. When tempDir is set, writeToParcel spills it with an int length prefix into a
 * temporary file and sends that file's descriptor as field 4; readContents on the receiving object
 * reads it back. Both paths clear fileDescriptor afterwards.
 */
package safetynet;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

@SafeParcelable.Class(creator = "SafeBrowsingDataCreator")
@SafeParcelable.Reserved(1)
public class SafeBrowsingData extends AbstractSafeParcelable {
    public static final String TAG = "c";
    public static final Parcelable.Creator<SafeBrowsingData> CREATOR;
    /**
     * Kept only in this object; it reaches the other side solely through the spill file.
     */
    public byte[] contents;
    @SafeParcelable.Field(getter = "getMetadata", id = 2)
    public String metadata;
    @SafeParcelable.Field(getter = "getBlacklistsDataHolder", id = 3)
    public DataHolder blacklistsDataHolder;
    @SafeParcelable.Field(getter = "getFileDescriptor", id = 4)
    public ParcelFileDescriptor fileDescriptor;
    @SafeParcelable.Field(getter = "getLastUpdateTimeMs", id = 5)
    public long lastUpdateTimeMs;
    @SafeParcelable.Field(getter = "getState", id = 6)
    public byte[] state;
    /**
     * The spill directory; while it is null, writeToParcel cannot send contents.
     */
    public File tempDir;

    static {
        CREATOR = new SafeBrowsingDataCreator(0);
    }

    public SafeBrowsingData() {
        this(null, null, null, 0, null);
    }

    public SafeBrowsingData(long lastUpdateTimeMs, byte[] state) {
        this(null, null, null, lastUpdateTimeMs, state);
    }

    public SafeBrowsingData(String metadata) {
        this(metadata, null, null, 0, null);
    }

    public SafeBrowsingData(String metadata, DataHolder dataHolder) {
        this(metadata, dataHolder, null, 0, null);
    }

    @SafeParcelable.Constructor
    public SafeBrowsingData(@SafeParcelable.Param(id = 2) String metadata, @SafeParcelable.Param(id = 3) DataHolder dataHolder, @SafeParcelable.Param(id = 4) ParcelFileDescriptor parcelFileDescriptor, @SafeParcelable.Param(id = 5) long lastUpdateTimeMs, @SafeParcelable.Param(id = 6) byte[] state) {
        super();
        this.metadata = metadata;
        this.blacklistsDataHolder = dataHolder;
        this.fileDescriptor = parcelFileDescriptor;
        this.lastUpdateTimeMs = lastUpdateTimeMs;
        this.state = state;
    }

    /**
     * Swallows IOException so cleanup on both success and error paths cannot throw.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    public DataHolder getBlacklistsDataHolder() {
        return this.blacklistsDataHolder;
    }

    public ParcelFileDescriptor getFileDescriptor() {
        return this.fileDescriptor;
    }

    public String getMetadata() {
        return this.metadata;
    }

    public void setContents(byte[] contents) {
        this.contents = contents;
    }

    /**
     * Returns null when tempDir is unset or when creating or opening the file fails. On success,
     * the returned stream and the read descriptor stored in fileDescriptor refer to the same file.
     */
    public final FileOutputStream openTempFileOutput() {
        File tempDir = this.tempDir;
        if (tempDir == null) {
            return null;
        }
        File createTempFile = null;
        FileOutputStream fileOutputStream;
        try {
            createTempFile = File.createTempFile("xlb", ".tmp", tempDir);
            fileOutputStream = new FileOutputStream(createTempFile);
            this.fileDescriptor = ParcelFileDescriptor.open(createTempFile, 268435456);
        } catch (IOException e) {
            return null;
        } finally {
            // The file is unlinked at once, even on success. On Android's Linux file system, the
            // open stream and descriptor still reach its data until every handle is closed.
            if (createTempFile != null) {
                createTempFile.delete();
            }
        }
        return fileOutputStream;
    }

    public byte[] getState() {
        return this.state;
    }

    public long getLastUpdateTimeMs() {
        return this.lastUpdateTimeMs;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // No spill happens when a descriptor is already set, so that descriptor is sent as it is
        // and contents are not sent.
        if (this.fileDescriptor == null && this.contents != null) {
            FileOutputStream fileOutputStream = openTempFileOutput();
            if (fileOutputStream != null) {
                DataOutputStream dataOutputStream = new DataOutputStream(new BufferedOutputStream(fileOutputStream));
                boolean written = false;
                try {
                    // This is the layout readContents expects: a 4-byte big-endian length, then
                    // the bytes. A 3-byte payload therefore makes a 7-byte file.
                    dataOutputStream.writeInt(this.contents.length);
                    dataOutputStream.write(this.contents);
                    written = true;
                } catch (IOException e) {
                } finally {
                    closeQuietly(dataOutputStream);
                }
                if (written) {
                    // the descriptor is closed once it has been written
                    flags |= 1;
                } else {
                    // After a failed write the descriptor is closed and cleared, so field 4 is
                    // left out.
                    closeQuietly(this.fileDescriptor);
                    this.fileDescriptor = null;
                }
            }
        }
        SafeBrowsingDataCreator.write(this, parcel, flags);
        // Cleared after every write, so a later call spills contents again into a new file instead
        // of reusing this descriptor.
        this.fileDescriptor = null;
    }

    public byte[] readContents() {
        if (this.fileDescriptor == null) {
            return null;
        }
        // Closing this stream also closes the descriptor, so the payload can be read only once.
        DataInputStream dataInputStream = new DataInputStream(new ParcelFileDescriptor.AutoCloseInputStream(this.fileDescriptor));
        byte[] bytes;
        try {
            // readFully throws EOFException, an IOException, when fewer bytes follow than the
            // length claims, and the method then returns null.
            bytes = new byte[dataInputStream.readInt()];
            dataInputStream.readFully(bytes);
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(dataInputStream);
            this.fileDescriptor = null;
        }
        return bytes;
    }

    public void setTempDir(File file) {
        if (file != null) {
            this.tempDir = file;
        }
    }
}
