/*
 * Lists files, each with a hash, name and size stored as strings, for a file list command. Only
 * getters exist, and copy() builds a new instance with its own list of entries.
 */
package app.command4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;

import java.util.ArrayList;
import java.util.List;

@Getter
public class FileListCommandDetails extends BaseCommandDetails {

	@Expose
	@SerializedName("FILES")
	private List<FileEntry> files;

    /**
     * FileEntry is an inner class with final fields, so values come only from its copy constructor
     * or from Gson while parsing.
     */
    @Getter
    public class FileEntry {
        @Expose
        @SerializedName("FILE_HASH")
        private final String fileHash;

        @Expose
        @SerializedName("FILE_NAME")
        private final String fileName;

        @Expose
        @SerializedName("FILE_SIZE")
        private final String fileSize;

        public FileEntry(FileEntry fileEntry) {
            this.fileHash = fileEntry.fileHash;
            this.fileName = fileEntry.fileName;
            this.fileSize = fileEntry.fileSize;
        }
    }

    @Override
    public BaseCommandDetails copy() {
        return new FileListCommandDetails(this);
    }

    public FileListCommandDetails(FileListCommandDetails commandDetails) {
        super(commandDetails);
        // A null files list stays null; otherwise each entry is copied into a fresh list, so the
        // copy's list is independent of the source's.
        if (commandDetails.files != null) {
            this.files = new ArrayList<>();
            for (FileEntry entry : commandDetails.files) {
                this.files.add(new FileEntry(entry));
            }
        }
    }

}
