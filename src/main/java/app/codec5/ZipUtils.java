/*
 * Reads, extracts and builds ZIP archives with java.util.zip. listNames walks a snapshot of the
 * entries taken by entries2. unzip and unzipMatching pass each extracted entry through entryFile,
 * which rejects any target whose canonical path leaves the destination, then copy its bytes
 * through a BUFFER_SIZE buffer. zipFiles and zipFilesWithComment open one ZipOutputStream and hand
 * each source to addToZip, which recurses into directories.
 */
package app.codec5;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * 0x100000 bytes, that is 1 MiB; every extracted file allocates a fresh buffer of this size.
     */
    public final static int BUFFER_SIZE = 0x100000;

    /**
     * Collections.list drains the entries while the ZipFile is open, so the returned enumeration
     * still works after try-with-resources closes the archive.
     */
    public static Enumeration<?> entries2(File zipFilePath) throws ZipException, IOException {
        try (ZipFile zip = new ZipFile(zipFilePath)) {
            return Collections.enumeration(Collections.list(zip.entries()));
        }
    }

    /**
     * Names come back in archive order, directory entries included with their trailing slash.
     */
    @SuppressWarnings({
            "unchecked", "rawtypes"
    })
    public static ArrayList <String> listNames(File zipFilePath) throws ZipException, IOException {
        ArrayList <String> list = new ArrayList();
        Enumeration em = entries2(zipFilePath);
        while (em.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) em.nextElement();
            list.add(getEntryName(entry));
        }
        return list;
    }

    public static String getEntryComment(ZipEntry entry) throws UnsupportedEncodingException {
        return new String(entry.getComment());
    }

    public static String getEntryName(ZipEntry entry) throws UnsupportedEncodingException {
        return new String(entry.getName());
    }

    /**
     * Canonical paths resolve '..' segments and symbolic links before the check. The prefix gets a
     * trailing separator so that a sibling does not pass: with base /out, entry '../out2/x'
     * resolves to /out2/x, which starts with '/out' but not '/out/', so a ZipException is thrown.
     * An entry that resolves to the base itself is allowed.
     */
    private static File entryFile(String decompressPath, ZipEntry entry) throws IOException {
        File file = new File(decompressPath + File.separator + entry.getName());
        String base = new File(decompressPath + File.separator).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String target = file.getCanonicalPath();
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new ZipException("Entry is outside of the target directory: " + entry.getName());
        }
        return file;
    }

    /**
     * Extracts every entry under decompressPath, creating that directory first; existing files are
     * overwritten because FileOutputStream truncates them.
     */
    @SuppressWarnings({
            "unchecked", "rawtypes"
    })
    public static void unzip(File zipFilePath, String decompressPath) throws ZipException, IOException {
        File file = null;
        InputStream in = null;
        OutputStream out = null;
        File pathFile = new File(decompressPath);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        ZipFile zip = new ZipFile(zipFilePath);
        try {
            for (java.util.Enumeration entries = zip.entries(); entries.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // The check runs before anything is created for the entry, so a rejected name
                // aborts the whole extraction, while files from earlier entries stay on disk.
                file = entryFile(decompressPath, entry);
                // A directory entry is made as a directory, not as an empty file its children
                // could not be written under.
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                in = zip.getInputStream(entry);
                // Archives need not list a directory entry before its files, so the parent is
                // created here as well.
                if (!file.exists()) {
                    File parentFile = file.getParentFile();
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    file.createNewFile();
                }
                out = new FileOutputStream(file);
                byte[] buffer = new byte[BUFFER_SIZE];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                in.close();
                out.close();
            }
        } finally {
            // Closes the stream of an entry whose copy threw; after a normal run this repeats a
            // close that has no effect.
            if (out != null) {
                out.close();
            }
            zip.close();
        }

    }

    /**
     * Extracts only entries whose name contains suffix anywhere, not just at its end: with '.xml',
     * both 'a.xml' and 'a.xml.bak' match. Returns the files written in archive order; directory
     * entries are created but not listed.
     */
    @SuppressWarnings({
            "unchecked", "rawtypes"
    })
    public static ArrayList <File> unzipMatching(File zipFilePath, String decompressPath, String suffix)
            throws ZipException, IOException {
        ArrayList <File> list = new ArrayList<File>();
        File file = null;
        InputStream in = null;
        OutputStream out = null;
        File pathFile = new File(decompressPath);
        if (!pathFile.exists())
            pathFile.mkdir();
        ZipFile zip = new ZipFile(zipFilePath);
        try {
            for (java.util.Enumeration entries = zip.entries(); entries.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.getName().contains(suffix)) {
                    file = entryFile(decompressPath, entry);
                    if (entry.isDirectory()) {
                        file.mkdirs();
                        continue;
                    }
                    in = zip.getInputStream(entry);
                    if (!file.exists()) {
                        File parentFile = file.getParentFile();
                        if (!parentFile.exists()) {
                            parentFile.mkdirs();
                        }
                        file.createNewFile();
                    }
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    out.close();
                    list.add(file);
                }
            }
        } finally {
            if (out != null) {
                out.close();
            }
            zip.close();
        }
        return list;
    }

    /**
     * Entry names are paths relative to the top call, joined with File.separator. Zipping
     * directory 'docs' holding 'a.txt' starts with directoryPath '', giving 'docs'; the child call
     * then writes entry 'docs' + File.separator + 'a.txt'. Directories get no entry of their own,
     * so an empty directory adds nothing.
     */
    @SuppressWarnings("resource")
    public static void addToZip(File file, ZipOutputStream out, String directoryPath)
            throws FileNotFoundException, IOException {
        String filesep = directoryPath + (directoryPath.trim().length() == 0 ? "" : File.separator) + file.getName();

        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            for (File f : fileList) {
                addToZip(f, out, filesep);
            }
        } else {
            byte[] buffer = new byte[BUFFER_SIZE];
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
            out.putNextEntry(new ZipEntry(filesep));
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.flush();
            out.closeEntry();
        }
    }

    /**
     * close writes the central directory, without which the archive cannot be read.
     */
    public static void zipFiles(Collection<File> srcFiles, File zipFilepath) throws IOException {
        if (zipFilepath.exists()) {
            zipFilepath.delete();
        }
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFilepath),
                BUFFER_SIZE));

        for (File srcFile : srcFiles) {
            addToZip(srcFile, out, "");
        }
        out.close();
    }

    public static void zipFilesWithComment(Collection<File> srcFiles, File zipFilepath, String comment)
            throws IOException {
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFilepath),
                BUFFER_SIZE));

        for (File srcFile : srcFiles) {
            addToZip(srcFile, out, "");
        }
        // The archive comment goes into the end record that close writes, so it must be set before
        // close.
        out.setComment(comment);
        out.close();
    }

}
