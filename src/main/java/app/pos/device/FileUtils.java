/*
 * Copies bundled Android assets and ordinary files onto the file system, and writes raw image
 * bytes to files named by the current time. copyAssets walks an asset folder recursively.
 * moveDirectory copies a flat directory and then deletes the source. copyAssetToFile copies a
 * single asset to a chosen name. createFile and createDir create missing folders and empty files,
 * and the copy methods call them before opening output streams. Each copy streams through a
 * 1024-byte buffer and closes both streams in finally blocks.
 */
package app.pos.device;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class FileUtils {

    /**
     * Copies everything under assetDir into dir, where an empty assetDir means the asset root, and
     * recurses into subfolders. dir should end with a separator because child targets are built by
     * plain concatenation. Example: with assetDir "" and dir "/x/", an entry "fonts" recurses as
     * ("fonts", "/x/fonts/"). Inside that call, "a.ttf" is opened as "fonts/a.ttf" and written to
     * /x/fonts/a.ttf.
     */
    public static void copyAssets(Context context, String assetDir, String dir)
    {
        String[] files;
        try
        {
            files = context.getResources().getAssets().list(assetDir);
        }
        catch (IOException e1)
        {
            // If the folder cannot be listed, nothing is copied and no error reaches the caller.
            return;
        }
        File mWorkingPath = new File(dir);
        // if this directory does not exists, make one.
        if (!mWorkingPath.exists())
        {
            mWorkingPath.mkdirs();
        }

        for (int i = 0; i < files.length; i++)
        {
            try
            {
                String fileName = files[i];
                // a name containing '.' is treated as a file, otherwise as a folder.
                if (fileName.contains("."))
                {
                    // Asset paths are relative to the root, so a file inside a subfolder is opened
                    // with its folder prefix, while at the root the bare name is used.
                    if (0 != assetDir.length())
                    {
                        fileName = assetDir + "/" + fileName;
                    }
                }
                else
                {
                    if (0 == assetDir.length())
                    {
                        copyAssets(context, fileName, dir + fileName + "/");
                    }
                    else
                    {
                        copyAssets(context, assetDir + "/" + fileName, dir + fileName + "/");
                    }
                    // The recursive call has already handled the whole subfolder, so no stream is
                    // opened for this entry.
                    continue;
                }
                // The target uses the bare entry name rather than the prefixed asset path, because
                // mWorkingPath already points at the matching folder.
                File outFile = new File(mWorkingPath, files[i]);
                if (outFile.exists())
                    outFile.delete();
                InputStream in = context.getAssets().open(fileName);
                try
                {
                    OutputStream out = new FileOutputStream(outFile);
                    try
                    {
                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0)
                        {
                            out.write(buf, 0, len);
                        }
                    }
                    finally
                    {
                        out.close();
                    }
                }
                finally
                {
                    in.close();
                }
            }
            catch (FileNotFoundException e)
            {
                // Errors are handled per entry: the stack trace is printed and the loop moves on
                // to the next asset.
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 移动文件
     * @param strSourceDir
     * @param strTargetDir
     * @return
     * @throws Exception
     */
    public static int moveDirectory(String strSourceDir, String strTargetDir)
            throws Exception
    {
        InputStream in;
        OutputStream out;
        // Return codes are 0 on success, -1 when either path is null, -2 when the source is not a
        // directory and -3 when the target is not a directory. I/O errors are thrown rather than
        // returned as codes.
        int ret = 0;
        int len;

        if (strSourceDir == null || strTargetDir == null)
        {
            ret = -1;
        }
        else
        {
            File fSourceDir = new File(strSourceDir);
            if (!fSourceDir.isDirectory())
            {
                ret = -2;
            }
            else
            {
                File fTargetDir = new File(strTargetDir);
                if (!fTargetDir.isDirectory())
                {
                    ret = -3;
                }
                else
                {
                    // Each source entry is copied to the same name under the target before
                    // anything is deleted. A failed copy throws out of the method and leaves the
                    // source untouched.
                    String[] sFileList = fSourceDir.list();
                    for (String s : sFileList)
                    {
                        in = new FileInputStream(strSourceDir + File.separator + s);
                        try
                        {
                            createFile(strTargetDir, s);

                            out = new FileOutputStream(strTargetDir + File.separator + s);
                            try
                            {
                                byte[] buffer = new byte[1024];
                                len = in.read(buffer);
                                while (len > 0)
                                {
                                    out.write(buffer, 0, len);
                                    len = in.read(buffer);
                                }
                                out.flush();
                            }
                            finally
                            {
                                out.close();
                            }
                        }
                        finally
                        {
                            in.close();
                        }
                    }

                    // Deletion starts only after every copy has succeeded. The folder itself is
                    // removed last because File.delete cannot remove a non-empty directory.
                    File[] files = fSourceDir.listFiles();
                    for (File f : files)
                    {
                        f.delete();
                    }

                    fSourceDir.delete();
                }
            }
        }
        return ret;
    }

    public static byte[] loadBytes() {
        return null;
    }

    /**
     * 拷贝Assets下的文件到指定位置
     *
     * @param context
     * @param assetsName 文件名
     * @param savePath 要保存的位置
     * @param saveName 要保存的名字
     * @throws IOException
     */
    public static void copyAssetToFile(Context context, String assetsName, String savePath,
                                       String saveName) throws IOException {
        // createFile makes the folders and an empty file first. savePath must end with a separator
        // because the path is savePath + saveName. If the asset cannot be opened, the IOException
        // propagates after the output is closed, leaving an empty file at the target.
        createFile(savePath, saveName);
        OutputStream myOutput = new FileOutputStream(savePath + saveName);
        try {
            InputStream myInput = context.getAssets().open(assetsName);
            try {
                byte[] buffer = new byte[1024];
                int length = myInput.read(buffer);
                while (length > 0) {
                    myOutput.write(buffer, 0, length);
                    length = myInput.read(buffer);
                }
                myOutput.flush();
            } finally {
                myInput.close();
            }
        } finally {
            myOutput.close();
        }

    }

    /**
     * 创建文件
     *
     * @param fileDirectory 文件所在的文件夹
     * @param fileName 文件名
     * @throws IOException
     */
    public static void createFile(String fileDirectory, String fileName) throws IOException {
        // fileName is appended directly, so fileDirectory needs a trailing separator. A file that
        // already exists is left unchanged.
        createDir(fileDirectory);
        String filePath = fileDirectory + fileName;
        File file = new File(filePath);
        if (!file.exists()) {
            file.createNewFile();
        }
    }

    /**
     * 创建文件夹
     *
     * @param dirPath
     */
    public static void createDir(String dirPath) {
        File dir = new File(dirPath);
        // mkdirs also creates any missing parent folders.
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * byte数组保存为bmp图片
     *
     * @param imgData
     * @param filePath
     *            图片保存路径
     */
    public static void saveBitmap(byte[] imgData, String filePath, String str) {
        // Writes imgData unchanged into filePath, creating the folder if needed, and IOExceptions
        // are printed rather than thrown. The file name is the local time formatted from year to
        // second plus ".bmp". Two saves within the same second therefore target the same file, and
        // the later write replaces the earlier content.
        File dirFile = new File(filePath);
        try {
            if (!dirFile.exists())
                dirFile.mkdirs();

            long time = System.currentTimeMillis();
            DateFormat dateformat1 = new SimpleDateFormat("yyyyMMddHHmmss");
            Date d1 = new Date(time);
            String t1 = dateformat1.format(d1);
            String path = filePath + "/" + t1 + ".bmp";
            File myCaptureFile = new File(path);
            if (!myCaptureFile.exists())
                myCaptureFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(path);
            try {
                fos.write(imgData);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
