/*
 * Updates an attached pinpad from a zip archive, which is either an app asset or the first file
 * with ".zip" in its name under pinpad_update on external storage. update() reads the pinpad's
 * versions through JFun.PPGetVersion_jni and picks the archive directory that matches the first
 * five bytes of the app version. It then lists the files whose update.ini versions are newer than
 * the pinpad's, plus any L1/L2/L3 files, extracts those entries to local files and sends the list
 * in a framed serial packet. Every ini lookup reopens and rescans the archive through
 * readZipIniValue and the nested IniParser. The listener hears each outcome, and error codes 1, 2,
 * 4 and 255 are returned as ints.
 */
package app.codec5;

import app.util.StreamUtil;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ex.trans.api.jni.JFun;

import app.codec2.FileOps;
import app.codec2.Serial232Reader;
import app.codec2.DelayUtil;
import app.text.TextUtil;
import bytecodec.BufferUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PinpadUpdater {
    /**
     * Callbacks driven by update(): onError gets the same code update returns, canContinue(0) is
     * asked before any download, sendUpdateList brackets its send with onStart(1) and onComplete,
     * and onProgress reports each written chunk.
     */
    public interface UpdateListener {
        boolean canContinue(int step);

        int onComplete();

        int onError(int errorCode);

        int onProgress(String path, int totalSize, int currentSize);

        int onStart(int step);
    }

    /**
     * Fixed 64-byte buffers filled by readUpdateInfo from one directory's update.ini;
     * buildUpdateList treats a name whose strlen is 0 as absent, and compares each version buffer
     * against the pinpad's.
     */
    public class FileInfo {
        public byte[] appName = new byte[64];
        public byte[] appVer = new byte[64];
        public byte[] bootName = new byte[64];
        public byte[] bootVer = new byte[64];
        public int fileCount = 0;
        public byte[] l1Name = new byte[64];
        public byte[] l2Name = new byte[64];
        public byte[] l3Name = new byte[64];
        public byte[] vosName = new byte[64];
        public byte[] vosVer = new byte[64];
    }

    public class FileList {
        public byte[][] entries;
        public int count;

        public FileList() {
            // 20 rows of 64 bytes; buildUpdateList adds at most six names (boot, L1, L2, L3, app,
            // vos), so the rows never run out there.
            this.entries = (byte[][]) Array.newInstance(byte.class, new int[]{20, 64});
            this.count = 0;
        }
    }

    /**
     * Parses the whole byte array in the constructor into sections, a map from section name to its
     * Properties; key lines that come before any "[section]" header are dropped because
     * currentProps is still null.
     */
    public class IniParser {
        public transient String currentSection;
        public transient Properties currentProps;
        public HashMap sections = new HashMap();

        public IniParser(byte[] data) {

            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            InputStreamReader isr = new InputStreamReader(bais);
            BufferedReader br = new BufferedReader(isr);
            while (true) {
                try {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }

                    this.parseLine(line);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        /**
         * Section lines start a fresh Properties, so a repeated section name replaces the earlier
         * one's keys. Key lines split at the first '=', so "a=b=c" stores name "a" and value
         * "b=c", and "a = b" stores name "a " with value " b", since only the whole line is
         * trimmed.
         */
        public final void parseLine(String line) {

            line = line.trim();
            if (line.matches("\\[.*\\]")) {
                this.currentSection = line.replaceFirst("\\[(.*)\\]", "$1");
                this.currentProps = new Properties();
                this.sections.put(this.currentSection, this.currentProps);
            } else if (line.matches(".*=.*") && (this.currentProps != null)) {
                int i = line.indexOf('=');
                String name = line.substring(0, i);
                String value = line.substring(i + 1);
                this.currentProps.setProperty(name, value);
            }
        }

        public final void parseStream(BufferedReader br) throws IOException {
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }

                this.parseLine(line);
            }
        }

        /**
         * Returns null both when the section is missing and when the key is missing from it.
         */
        public String getValue(String section, String name) {
            Properties p = (Properties) this.sections.get(section);

            if (p == null) {
                return null;
            }

            String value = p.getProperty(name);
            return value;
        }

        public boolean hasProperty(String section, String name) {
            Properties p = (Properties) this.sections.get(section);
            return p != null && p.containsKey(name);
        }
    }

    public class PinpadInfo {
        public byte[] appVer = new byte[64];
        public byte[] bootVer = new byte[64];
        public int status = 0;
        public byte[] vosVer = new byte[64];
    }

    public String noPinpadMessage = "There is no pinpad connect pos";
    public String noUpdateFilesMessage = "No updateable application files";
    public String versionNotNewerMessage = "Cur pinpad version is same or lower than the current version";
    public String pinpadNotNewerMessage = "Cur pinpad version is same or lower than the current version";
    public String updateStartMessage = "Begin update pinpad files , pls tips KEEP POWER ON DO NOT POWER OFF";
    public UpdateListener listener;
    public Context context;

    public PinpadUpdater(Context context, UpdateListener listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Fills appver with the first five bytes of the PINPAD_APPVER record and returns the native
     * result, so a 0 return with no such record leaves appver all zero. The count of records is
     * read from version_length.
     */
    public final int checkPinpadVersion(byte[] appver) {

        byte[] version = new byte[2048];
        byte[] version_length = new byte[4];
        int ret = JFun.PPGetVersion_jni(version, version_length);

        int ver_len = BufferUtil.readIntLE(version_length);

        if (ret == 0) {

            int index = 0;
            // each record: 20-byte name, one length byte, then the value
            for (int i = 0; i < ver_len; i++) {

                byte[] name = new byte[64];
                // Record layout: 20 name bytes, a length byte at offset 20, then the value from
                // offset 21; e.g. a first record with length 15 puts the next one at index 36.
                System.arraycopy(version, index, name, 0, 20);
                byte namelen = version[index + 20];

                byte[] value = new byte[namelen];
                System.arraycopy(version, index + 20 + 1, value, 0, value.length);
                if (ByteArrays.compareWithString(name, "PINPAD_APPVER") == 0) {
                    byte[] s1 = "V1000A015092500".getBytes();
                    // When the value equals this exact literal, appver gets "V10PA" instead of the
                    // value's own first five bytes.
                    if (ByteArrays.compareBytes(s1, value) == 0) {
                        ByteArrays.setStringPrefix(appver, "V10PA", 5);
                    } else {
                        System.arraycopy(value, 0, appver, 0, 5);
                    }
                    break;
                }
                index += value.length + 21;
            }
        }

        return ret;
    }

    /**
     * Returns 1 if the pinpad version can't be read, and 2 if DIRNUM/dirnum is missing or zero, or
     * if no DIRnn section has a dirname matching appver. Otherwise it returns 0; callers then use
     * appver itself, not dirname, as the directory.
     */
    public final int checkUpdateDir(Context context, String srcpath, byte[] appver) {
        int ret = this.checkPinpadVersion(appver);
        if (ret != 0) {
            return 1;
        }
        String dirnumValue = this.readZipIniValue(context, srcpath, "update.ini", "DIRNUM", "dirnum");
        if (dirnumValue == null) {
            return 2;
        }

        // A dirnum that isn't a decimal integer makes Integer.parseInt throw
        // NumberFormatException.
        if (Integer.parseInt(dirnumValue) == 0) {
            return 2;
        }

        int dirnum = Integer.parseInt(dirnumValue);
        int i = 0;
        String dirname = null;
        while (i < dirnum) {
            // Sections are numbered from 1 with two digits: dirnum 2 checks DIR01 then DIR02.
            dirname = this.readZipIniValue(context, srcpath, "update.ini", "DIR" + String.format("%02d", Integer.valueOf(i + 1)), "dirname");
            if (dirname == null) {
                return 2;
            }
            // Compares only dirname's length of bytes, so the match is on dirname as a prefix of
            // appver.
            if (ByteArrays.compareUnsigned(dirname.getBytes(), appver, dirname.getBytes().length) == 0) {
                break;
            }
            ++i;
        }

        if (i == dirnum) {
            return 2;
        }
        if (dirname == null) {
            return 2;
        }
        return ret;
    }

    /**
     * The order of the appends below fixes the order sent to the pinpad: boot, L1, L2, L3, app,
     * vos. Boot, app and vos are added only when compareBytes ranks the archive version above the
     * pinpad's. L1-L3 are added whenever update.ini names them.
     */
    public final FileList buildUpdateList(Context context, String srcpath, String dirname) {
        byte[] local;
        FileList filelist = new FileList();
        FileInfo fileInfo = this.readUpdateInfo(context, srcpath, dirname);
        PinpadInfo info = this.readPinpadInfo();
        if (ByteArrays.strlen(fileInfo.bootVer) != 0) {
            local = new byte[ByteArrays.strlen(fileInfo.bootVer)];
            System.arraycopy(fileInfo.bootVer, 0, local, 0, local.length);
            Log.i("GetUpdateList", "ini boot=" + new String(local) + "\r\n");
        }
        if (ByteArrays.strlen(info.bootVer) != 0) {
            local = new byte[ByteArrays.strlen(info.bootVer)];
            System.arraycopy(info.bootVer, 0, local, 0, local.length);
            Log.i("GetUpdateList", "pinpad boot=" + new String(local) + "\r\n");
        }
        if (ByteArrays.strlen(fileInfo.vosVer) != 0) {
            local = new byte[ByteArrays.strlen(fileInfo.vosVer)];
            System.arraycopy(fileInfo.vosVer, 0, local, 0, local.length);
            Log.i("GetUpdateList", "ini vos=" + new String(local) + "\r\n");
        }
        if (ByteArrays.strlen(info.vosVer) != 0) {
            local = new byte[ByteArrays.strlen(info.vosVer)];
            System.arraycopy(info.vosVer, 0, local, 0, local.length);
            Log.i("GetUpdateList", "pinpad vos=" + new String(local) + "\r\n");
        }
        if (ByteArrays.strlen(fileInfo.appVer) != 0) {
            local = new byte[ByteArrays.strlen(fileInfo.appVer)];
            System.arraycopy(fileInfo.appVer, 0, local, 0, local.length);
            Log.i("GetUpdateList", "ini app=" + new String(local) + "\r\n");
        }
        if (ByteArrays.strlen(info.appVer) != 0) {
            local = new byte[ByteArrays.strlen(info.appVer)];
            System.arraycopy(info.appVer, 0, local, 0, local.length);
            Log.i("GetUpdateList", "pinpad app=" + new String(local) + "\r\n");
        }

        if (ByteArrays.compareBytes(fileInfo.bootVer, info.bootVer) > 0) {
            new String(fileInfo.bootVer);
            new String(info.bootVer);
            System.arraycopy(fileInfo.bootName, 0, filelist.entries[filelist.count], 0, ByteArrays.strlen(fileInfo.bootName));
            filelist.count++;
        }
        if (ByteArrays.strlen(fileInfo.l1Name) > 0) {
            System.arraycopy(fileInfo.l1Name, 0, filelist.entries[filelist.count], 0, ByteArrays.strlen(fileInfo.l1Name));
            filelist.count++;
        }
        if (ByteArrays.strlen(fileInfo.l2Name) > 0) {
            System.arraycopy(fileInfo.l2Name, 0, filelist.entries[filelist.count], 0, ByteArrays.strlen(fileInfo.l2Name));
            filelist.count++;
        }
        if (ByteArrays.strlen(fileInfo.l3Name) > 0) {
            System.arraycopy(fileInfo.l3Name, 0, filelist.entries[filelist.count], 0, ByteArrays.strlen(fileInfo.l3Name));
            filelist.count++;
        }
        if (ByteArrays.compareBytes(fileInfo.appVer, info.appVer) > 0) {
            System.arraycopy(fileInfo.appName, 0, filelist.entries[filelist.count], 0, ByteArrays.strlen(fileInfo.appName));
            filelist.count++;
        }
        if (ByteArrays.compareBytes(fileInfo.vosVer, info.vosVer) > 0) {
            System.arraycopy(fileInfo.vosName, 0, filelist.entries[filelist.count], 0, ByteArrays.strlen(fileInfo.vosName));
            filelist.count++;
        }
        return filelist;
    }

    /**
     * Reopens the archive for every listed file, because a ZipInputStream only reads forward. Each
     * file is looked up as the entry "dirname/name" and written to a local file of the same name.
     * Returns 2 if the archive can't be opened, a name is rejected, an IO error occurs, or no
     * chunk was ever written. Returns 4 when a write fails twice, else the last write result, 0.
     */
    public final int downloadFiles(Context context, String srcpath, FileList filelist, String dirname) {

        int ret = 2;
        int i = 0;
        while (i < filelist.count) {
            ZipEntry zipEntry;
            InputStream inputStream = this.openStream(context, srcpath);
            if (inputStream == null) {
                return 2;
            }
            try {
                ZipInputStream zipInputStream = new ZipInputStream(inputStream);

                byte[] name = new byte[ByteArrays.strlen(filelist.entries[i])];
                System.arraycopy(filelist.entries[i], 0, name, 0, name.length);
                // Names must be relative and free of "..", so that extraction can only write under
                // the working directory.
                if (!isRelativeName(new String(name))) {
                    inputStream.close();
                    return 2;
                }
                String absolutePath = new String();
                absolutePath = String.format("%s/%s", dirname, new String(name));

                while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                    if (zipEntry.getName().equals(absolutePath)) {
                        int time;
                        int size = (int) zipEntry.getSize();
                        int offset = 0;
                        String file = new String(name);
                        // The old file is removed first, so writing from offset 0 never leaves
                        // stale trailing bytes.
                        FileOps.deleteFile(file);
                        // Chunks are at most 2048 bytes: a 5000-byte entry is asked for as 2048,
                        // 2048 and 904. The offset advances by the count actually read, and
                        // getSize returning -1 skips the loop.
                        while (offset < size) {
                            int length = 2048;
                            if ((2048 + offset) > size) {
                                length = size - offset;
                            }
                            byte[] content = new byte[length];
                            if ((time = zipInputStream.read(content, 0, length)) == -1) break;
                            ret = FileOps.writeFile(file, content, offset, time);
                            // One retry of the same chunk; a second failure ends the whole
                            // download with 4.
                            if (ret != 0) {
                                ret = FileOps.writeFile(file, content, offset, time);
                            }
                            offset += time;
                            if (ret != 0) {
                                inputStream.close();
                                return 4;
                            }

                            this.listener.onProgress(new String(name), size, offset);
                        }

                    }

                }
                inputStream.close();
                ++i;
            } catch (IOException e) {
                e.printStackTrace();
                StreamUtil.closeInputQuietly(inputStream);
                return 2;
            }
        }
        return ret;
    }

    /**
     * Splits on both '/' and '\\': "boot.bin" passes, while "a/../b", "/x" and "" are rejected.
     */
    private static boolean isRelativeName(String name) {
        if (name.isEmpty() || name.startsWith("/") || name.startsWith("\\") || new File(name).isAbsolute()) {
            return false;
        }
        for (String part : name.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Scans for an entry whose name equals zipname exactly and buffers all of it before parsing.
     * Returns null if the archive can't be opened or the entry, section or key is missing. The
     * input is closed on every path.
     */
    public final String readZipIniValue(Context context, String filename, String zipname, String section, String key) {
        InputStream inputStream = this.openStream(context, filename);
        String value = null;
        if (inputStream == null) {
            return null;
        }
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        try {
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                int time;
                String name;
                if (!(name = zipEntry.getName()).equals(zipname)) continue;

                byte[] content = new byte[2048];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while ((time = zipInputStream.read(content, 0, content.length)) > -1) {
                    baos.write(content, 0, time);
                }

                IniParser parser = new IniParser(baos.toByteArray());

                value = parser.getValue(section, key);
                inputStream.close();
                return value;
            }

            inputStream.close();
            return value;
        } catch (IOException e) {
            e.printStackTrace();
            StreamUtil.closeInputQuietly(inputStream);
            return value;
        }
    }

    /**
     * Reads FILENUM/filenum, then sections FILE01, FILE02 and so on; each section costs three full
     * archive scans. A missing type counts as "app". Boot, vos and app entries need both version
     * and filename, while L1-L3 need only filename. An entry of any other type, or without these
     * keys, is skipped without counting.
     */
    public final FileInfo readUpdateInfo(Context context, String filename, String dirname) {
        String xml = String.valueOf(dirname) + "/" + "update.ini";
        FileInfo fileInfo = new FileInfo();
        String value1 = this.readZipIniValue(context, filename, xml, "FILENUM", "filenum");
        if (value1 == null) {
            fileInfo.fileCount = 0;
            return fileInfo;
        }
        int index = 0;
        // A filenum that isn't a decimal integer makes Integer.parseInt throw
        // NumberFormatException.
        while (index < Integer.parseInt(value1)) {
            int value21 = index + 1;
            String s = "FILE" + String.format("%02d", Integer.valueOf(value21));
            String value2 = this.readZipIniValue(context, filename, xml, s, "type");
            if (value2 == null) {
                value2 = "app";
            }
            String value31 = this.readZipIniValue(context, filename, xml, s, "version");
            String value4 = this.readZipIniValue(context, filename, xml, s, "filename");
            if ((value2.equals("boot")) && (value31 != null) && (value4 != null)) {
                System.arraycopy(value31.getBytes(), 0, fileInfo.bootVer, 0, value31.getBytes().length);
                System.arraycopy(value4.getBytes(), 0, fileInfo.bootName, 0, value4.getBytes().length);
                fileInfo.fileCount++;
                Log.i("IniFromZipSecondInfo", TextUtil.concat("boot ver = (", value31, ").lenght=").append(ByteArrays.strlen(fileInfo.bootVer)).toString());
            } else if ((value2.equals("vos")) && (value31 != null) && (value4 != null)) {
                System.arraycopy(value31.getBytes(), 0, fileInfo.vosVer, 0, value31.getBytes().length);
                System.arraycopy(value4.getBytes(), 0, fileInfo.vosName, 0, value4.getBytes().length);
                fileInfo.fileCount++;
                Log.i("IniFromZipSecondInfo", TextUtil.concat("vos ver = (", value31, ").lenght=").append(ByteArrays.strlen(fileInfo.vosVer)).toString());
            } else if ((value2.equals("app")) && (value31 != null) && (value4 != null)) {
                System.arraycopy(value31.getBytes(), 0, fileInfo.appVer, 0, value31.getBytes().length);
                System.arraycopy(value4.getBytes(), 0, fileInfo.appName, 0, value4.getBytes().length);
                fileInfo.fileCount++;
                Log.i("IniFromZipSecondInfo", TextUtil.concat("app ver = (", value31, ").lenght=").append(ByteArrays.strlen(fileInfo.appVer)).toString());
            } else if ((value2.equals("L1")) && (value4 != null)) {
                System.arraycopy(value4.getBytes(), 0, fileInfo.l1Name, 0, value4.getBytes().length);
                fileInfo.fileCount++;
                Log.i("IniFromZipSecondInfo", TextUtil.concat("L1 name = (", value4, ").lenght=").append(ByteArrays.strlen(fileInfo.l1Name)).toString());
            } else if ((value2.equals("L2")) && (value4 != null)) {
                System.arraycopy(value4.getBytes(), 0, fileInfo.l2Name, 0, value4.getBytes().length);
                fileInfo.fileCount++;
                Log.i("IniFromZipSecondInfo", TextUtil.concat("L2 name = (", value4, ").lenght=").append(ByteArrays.strlen(fileInfo.l2Name)).toString());
            } else if ((value2.equals("L3")) && (value4 != null)) {
                System.arraycopy(value4.getBytes(), 0, fileInfo.l3Name, 0, value4.getBytes().length);
                fileInfo.fileCount++;
                Log.i("IniFromZipSecondInfo", TextUtil.concat("acq name = (", value4, ").lenght=").append(ByteArrays.strlen(fileInfo.l3Name)).toString());
            }
            index = value21;
        }
        return fileInfo;
    }

    /**
     * status holds readPinpadVersions' result, so the literal-to-"V10PA" rewrite applies only when
     * some version was found.
     */
    public PinpadInfo readPinpadInfo() {
        PinpadInfo info = new PinpadInfo();
        int ret = this.readPinpadVersions(info);
        if (ret == 0) {
            info.status = 0;
        } else {
            info.status = ret;
            byte[] s1 = "V1000A015092500".getBytes();
            if (ByteArrays.compareBytes(s1, info.appVer) == 0) {
                ByteArrays.setStringPrefix(info.appVer, "V10PA", 5);
            }
        }
        return info;
    }

    /**
     * Uses the same record layout as checkPinpadVersion. Copies the PINPAD_APPVER, VOSVERSION and
     * BOOTVERSION values into info and returns non-zero once any was found. Returns 0 when the
     * native call fails or all three values are empty.
     */
    public final int readPinpadVersions(PinpadInfo info) {
        byte[] version = new byte[2048];
        byte[] version_length = new byte[4];
        int ret = JFun.PPGetVersion_jni(version, version_length);

        int ver_num = BufferUtil.readIntLE(version_length);

        if (ret == 0) {

            int index = 0;
            for (int i = 0; i < ver_num; i++) {

                byte[] name = new byte[64];
                System.arraycopy(version, index, name, 0, 20);
                byte namelen = version[index + 20];

                byte[] value = new byte[namelen];

                System.arraycopy(version, index + 20 + 1, value, 0, value.length);

                int getRet = 0;
                if (ByteArrays.compareWithString(name, "PINPAD_APPVER") == 0) {
                    ByteArrays.setBytes(info.appVer, value);
                    ret = 1;
                } else if (ByteArrays.compareWithString(name, "VOSVERSION") == 0) {
                    ByteArrays.setBytes(info.vosVer, value);
                    getRet = 1;
                } else if (ByteArrays.compareWithString(name, "BOOTVERSION") == 0) {
                    ByteArrays.setBytes(info.bootVer, value);
                    getRet = 1;
                }

                if (getRet != 0) {
                    ++ret;
                }

                index += value.length + 21;
            }

            if (ByteArrays.strlen(info.appVer) == 0 && ByteArrays.strlen(info.vosVer) == 0 && ByteArrays.strlen(info.bootVer) == 0) {
                ret = 0;
            }
            return ret;
        }

        return 0;
    }

    /**
     * A null context means srcpath is a filesystem path; otherwise it names an app asset. Returns
     * null when opening fails, and the caller must close the stream.
     */
    public final InputStream openStream(Context context, String srcpath) {
        if (context == null) {
            try {
                return new BufferedInputStream(new FileInputStream(srcpath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(srcpath);
            return inputStream;
        } catch (IOException e) {
            e.printStackTrace();
            return inputStream;
        }
    }

    /**
     * Payload: a count byte, then for each name its length byte and bytes; e.g. "a.bin" and "b"
     * give [2,5,a.bin,1,b] and offset 10. The count byte fits because a FileList holds at most 20
     * names.
     */
    public final int sendUpdateList(FileList fileList) {
        int i;
        this.listener.onStart(1);
        int buflen = 0;
        for (i = 0; i < fileList.count; ++i) {
            buflen += 1 + ByteArrays.strlen(fileList.entries[i]);
        }
        // file count, then a length byte and the name of each file
        byte[] databuf = new byte[1 + buflen + 7];
        databuf[0] = (byte) fileList.count;
        int offset = 1;
        for (i = 0; i < fileList.count; ++i) {
            databuf[offset++] = (byte) ByteArrays.strlen(fileList.entries[i]);
            System.arraycopy(fileList.entries[i], 0, databuf, offset, ByteArrays.strlen(fileList.entries[i]));
            offset += ByteArrays.strlen(fileList.entries[i]);
        }
        // packFrame takes command 47 and the payload length, and its result is the length handed
        // to initBuffer; a non-zero initBuffer result becomes 255.
        int txlen = Serial232Reader.packFrame(47, databuf, offset);
        if (Serial232Reader.initBuffer(databuf, txlen) != 0) {
            return 255;
        }
        DelayUtil.sleep(500);
        this.listener.onComplete();
        return 0;
    }

    /**
     * With s null, searches external storage and clears context so that openStream reads the
     * filesystem. Any name containing ".zip", e.g. "a.zip.bak", qualifies. A refusal from
     * canContinue(0) ends with onComplete and 0 before anything is downloaded.
     */
    public int update(String s) {
        Context context = this.context;
        if (s == null) {
            String src_dir = String.valueOf(Environment.getExternalStorageDirectory().getPath()) + "/" + "pinpad_update";
            File dir = new File(src_dir);
            File[] files = dir.listFiles();
            String path = null;
            if (files != null) {
                for (File f : files) {
                    if (f.getName().lastIndexOf(".zip") != -1) {
                        path = f.getAbsolutePath();
                        break;
                    }
                }
            }
            context = null;
            s = path;
        }
        if (s == null) {
            this.listener.onError(2);
            return 2;
        }
        String srcpath = s;
        byte[] appver = new byte[5];
        int ret = this.checkUpdateDir(context, srcpath, appver);
        if (ret != 0) {
            this.listener.onError(ret);
            return ret;
        }
        // The five appver bytes become the directory name used for every later lookup.
        FileList filelist = this.buildUpdateList(context, srcpath, new String(appver));
        if (filelist.count == 0) {
            this.listener.onError(2);
            return 2;
        }
        if (!this.listener.canContinue(0)) {
            this.listener.onComplete();
            return 0;
        }
        String params1 = this.readZipIniValue(context, srcpath, new String(appver) + "/" + "update.ini", "FILENUM", "downloadtype");
        int ret2 = 0;
        // Only a missing downloadtype or "0" leads to download and send; any other value is
        // reported as error 4.
        if ((params1 == null) || (params1.equals("0"))) {
            ret2 = this.downloadFiles(context, srcpath, filelist, new String(appver));
            if (ret2 != 0) {
                this.listener.onError(ret2);
                return ret2;
            }

            ret2 = this.sendUpdateList(filelist);
            if (ret2 != 0) {
                this.listener.onError(ret2);
                return ret2;
            }
        } else {
            this.listener.onError(4);
            return 4;
        }
        return ret2;
    }

    /**
     * Same as update(null): takes the first zip found under pinpad_update on external storage.
     */
    public int updateFromDefault() {
        return this.update(null);
    }
}
