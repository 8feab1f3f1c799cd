/*
 * Static helpers for files under the app's internal files directory, mostly its conffiles folder,
 * plus a few for plain File objects and external storage. Lookups go through getFile, which
 * resolves filesDir/dirName/fileName and yields null when an argument is null or the file is
 * absent. The ByRef variants only pass a ConfigFile's fileName to the plain methods. Many failures
 * are logged through Logger with TAG, or printed, and become null, false or an empty result.
 * copyFile, moveFile and unzipFile throw IOException instead.
 */
package app.storage2;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.error.FileNames;

import app.log.Logger;

public class FilesUtils {

	public static final String FILE_LIST = "filelist.txt";

	/**
	 * Several methods spell "conffiles" and "filelist.txt" as literals rather than through these
	 * constants, so a rename must change both.
	 */
	public static final String CONF_DIR = "conffiles";

	public static final String RKL_DIR = "rkl";

	public static final String TAG = "com.acmeapps.common.utils.FilesUtils";

	public static void clearFile(File file) {
		try {
			// PrintWriter(File) creates the file or truncates it to zero length when opened, so
			// printing "" leaves it empty. FileNotFoundException means it could not be opened or
			// created.
			PrintWriter writer = new PrintWriter(file);
			writer.print("");
			writer.close();
		} catch (FileNotFoundException e) {
			Logger.getInstance().error(TAG, Log.getStackTraceString(e));
		}

	}

	public static void copyFile(File source, File destination) throws IOException {
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
			byte[] buffer = new byte[1024];

			while (true) {
				int read = in.read(buffer);
				// read returns -1 at end of stream; the check also stops on a zero-byte read.
				if (read <= 0) {
					break;
				}

				out.write(buffer, 0, read);
			}
		}
	}

	/**
	 * Returns false when getFile finds nothing, when a directory cannot be listed, or at the first
	 * entry that fails to delete; entries after that one stay in place.
	 */
	public static boolean deleteFile(Context context, String dirName, String fileName) {
		File file = getFile(context, dirName, fileName);
		if (file == null) {
			return false;
		} else if (!file.exists()) {
			return false;
		} else if (file.isDirectory()) {
			// For a directory only its entries are deleted, not the directory itself.
			String[] names = file.list();
			if (names == null) {
				return false;
			} else {
				for (String name : names) {
					if (!(new File(file, name)).delete()) {
						return false;
					}
				}

				return true;
			}
		} else {
			return file.delete();
		}
	}

	public static boolean deleteFileByRef(Context context, String dirName, FileNames.ConfigFile configFile) {
		return deleteFile(context, dirName, configFile.fileName);
	}

	public static void deleteFileList(Context context) {
		// The result of delete is ignored, so a failed delete goes unreported.
		File file = getFile(context, "conffiles", "filelist.txt");
		if (file != null) {
			file.delete();
		}
	}

	public static File getConfDir(Context context) {
		return new File(context.getFilesDir(), "conffiles");
	}

	public static File getStorageDir() {
		// From API level 30, without all-files access, the Download folder under external storage
		// is returned. Lower levels, or granted access, get the storage root itself.
		if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
			String path = Environment.getExternalStorageDirectory() + "/Download";
			return new File(path);
		} else {
			return Environment.getExternalStorageDirectory();
		}
	}

	public static File getFile(Context context, String dirName, String fileName) {
		if (dirName != null && fileName != null) {
			File dir = new File(context.getFilesDir(), dirName);
			File file = new File(dir, fileName);
			if (!file.exists()) {
				return null;
			} else {
				return file;
			}
		} else {
			return null;
		}
	}

	public static File getFileByRef(Context context, String dirName, FileNames.ConfigFile configFile) {
		return getFile(context, dirName, configFile.fileName);
	}

	/**
	 * With absolute true, path is used as given; otherwise it is taken relative to
	 * filesDir/conffiles. File.length gives 0 for a missing file.
	 */
	public static long getFileLength(Context context, String path, boolean absolute) {
		File file;
		if (absolute) {
			file = new File(path);
		} else {
			file = new File(new File(context.getFilesDir(), "conffiles"), path);
		}

		return file.length();
	}

	public static long getConfFileLength(Context context, String fileName) {
		File file = getFile(context, "conffiles", fileName);
		// Gives 0 both for a missing file and for an empty one.
		return file != null ? file.length() : 0L;
	}

	public static File moveFile(File source, File directory) throws IOException {
		// The target keeps the source's name, so an existing file of that name in directory is
		// overwritten.
		File target = new File(directory, source.getName());

		try (FileChannel outChannel = new FileOutputStream(target).getChannel();
			 FileChannel inChannel = new FileInputStream(source).getChannel()) {
			// The source is deleted only after transferTo returns without an exception, and the
			// result of that delete is ignored.
			inChannel.transferTo(0L, inChannel.size(), outChannel);
			source.delete();
		}

		return target;
	}

	public static FileReader openReader(Context context, String dirName, String fileName) {
		File file = getFile(context, dirName, fileName);
		if (file != null && file.exists()) {
			try {
				return new FileReader(file);
			} catch (IOException e) {
				Logger.getInstance().error(TAG, Log.getStackTraceString(e));
				return null;
			}
		} else {
			return null;
		}
	}

	public static FileReader openReaderByRef(Context context, String dirName, FileNames.ConfigFile configFile) {
		return openReader(context, dirName, configFile.fileName);
	}

	/**
	 * Returns a writer the caller must close, or null when an argument is null or the file cannot
	 * be created or opened.
	 */
	public static FileWriter openWriter(Context context, String dirName, String fileName, boolean append) {
		if (dirName != null && fileName != null) {
			File dir = new File(context.getFilesDir(), dirName);
			if (!dir.exists()) {
				// mkdir creates only the last level, so dirName must be a single folder directly
				// under filesDir. The result is not checked; a failure shows up later as a null
				// return.
				dir.mkdir();
			}

			File file = new File(dir, fileName);
			if (!file.exists()) {
				try {
					boolean created = file.createNewFile();
					// createNewFile returns false if the file appeared after the exists check; the
					// method then returns null.
					if (!created) {
						return null;
					}
				} catch (IOException e) {
					Logger.getInstance().error(TAG, Log.getStackTraceString(e));
					return null;
				}
			}

			try {
				// append true writes after the existing content; false truncates the file first.
				return new FileWriter(file, append);
			} catch (IOException e) {
				Logger.getInstance().error(TAG, Log.getStackTraceString(e));
				return null;
			}
		} else {
			return null;
		}
	}

	public static FileWriter openWriterByRef(Context context, String dirName, FileNames.ConfigFile configFile, boolean append) {
		return openWriter(context, dirName, configFile.fileName, append);
	}

	public static boolean renameFile(Context context, String dirName, String oldName, String newName) {
		// Returns false when any name is null or oldName does not exist; otherwise the result of
		// renameTo.
		if (dirName != null && oldName != null && newName != null) {
			File dir = new File(context.getFilesDir(), dirName);
			File file = new File(dir, oldName);
			if (file.exists()) {
				File renamed = new File(dir, newName);
				return file.renameTo(renamed);
			}
		}

		return false;
	}

	public static void writeFile(File file, String content) {
		try {
			if (!file.exists()) {
				file.createNewFile();
			}

			// FileWriter without append truncates, so content replaces whatever the file held. An
			// IOException is printed, not logged or thrown.
			try (FileWriter writer = new FileWriter(file)) {
				writer.write(content);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// Always grants access.
	public static boolean isPermitted(Context context, File file, String permission) {
		return true;
	}

	// Returns "SimpleClassName:method" of the stack frame at the given depth, or "" if there is none.
	public static String getCallerName(int depth) {
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		if (depth < stackTrace.length) {
			// Example: class app.storage2.Foo with method bar gives "Foo:bar".
			String[] parts = stackTrace[depth].getClassName().split("\\.");
			return parts.length > 0 ? parts[parts.length - 1] + ":" + stackTrace[depth].getMethodName() : stackTrace[depth].getMethodName();
		} else {
			return "";
		}
	}

	public static File getRklDir(Context context) {
		return new File(context.getFilesDir(), "rkl");
	}

	/**
	 * data is sized to the whole file, but only min(length, file size) bytes are read. For
	 * example, a 10-byte file with length 4 gives a 10-byte array, the first 4 bytes filled, and
	 * length 4, the count of bytes read. Read errors are logged and null is returned.
	 */
	public static FileData readFileData(Context context, String fileName, long length) {
		File file = getFile(context, "conffiles", fileName);
		if (file == null) {
			return null;
		} else {
			// The array is sized to the file's length when this line runs, truncated to int.
			byte[] data = new byte[(int)file.length()];
			int n;

			try (FileInputStream in = new FileInputStream(file)) {
				// A negative length makes read throw; that is caught and logged, and null is
				// returned. Example: for an empty file, data has length 0 and the read asks for 0
				// bytes, so n is 0. Math.max turns a -1 end-of-stream result into 0.
				n = Math.max(in.read(data, 0, (int) Math.min(length, (long) data.length)), 0);
			} catch (Exception e) {
				Logger.getInstance().error(TAG, Log.getStackTraceString(e));
				return null;
			}

			// The int constructor leaves both fields at their defaults until the setters run.
			FileData fileData = new FileData(0);
			fileData.setData(data);
			fileData.setLength(n);
			return fileData;
		}
	}

	public static byte[] readFileBytes(Context context, String fileName) {
		File file = getFile(context, "conffiles", fileName);
		if (file == null) {
			return null;
		} else {
			try (FileInputStream in = new FileInputStream(file); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
				byte[] buffer = new byte[4096];

				// Reads while available reports pending bytes; each write uses the count the read
				// actually returned.
				while(in.available() > 0) {
					out.write(buffer, 0, in.read(buffer));
				}

				return out.toByteArray();
			} catch (Exception e) {
				Logger.getInstance().error(TAG, Log.getStackTraceString(e));
				return null;
			}
		}
	}

	public static byte[] readAllBytes(File file) {
		// This empty array is returned when the file cannot be opened or any read fails.
		byte[] bytes = new byte[0];

		try (FileInputStream in = new FileInputStream(file)) {
			// The buffer is sized to the file length at open, and array() returns that backing
			// array whole. The result is always that size, even if fewer bytes arrive.
			ByteBuffer buffer = ByteBuffer.allocate((int)file.length());
			byte[] chunk = new byte[4096];

			int read;
			while((read = in.read(chunk)) != -1) {
				// Example: a 5000-byte file puts a full 4096-byte chunk, then only the 904 bytes
				// of the second read.
				if (4096 == read) {
					buffer.put(chunk);
				} else {
					buffer.put(chunk, 0, read);
				}
			}

			bytes = buffer.array();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bytes;
	}

	/**
	 * Extracts the zip archive dirName/fileName into the folder dirName/unzip.
	 */
	public static void unzipFile(Context context, String dirName, String fileName) throws IOException {
		File dir = new File(context.getFilesDir(), dirName);
		// Creates filesDir/dirName/unzip if needed; entries are written below it.
		File target = checkDirectory(context, dirName, "unzip");
		ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(dir, fileName)));
		try {
			byte[] chunk = new byte[4096];
			String basePath = target.getCanonicalPath();
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				File file = new File(target, entry.getName());
				String filePath = file.getCanonicalPath();
				// Each entry must resolve, after canonicalising, to the base folder or a path
				// under base plus a separator. "../x" resolves outside and throws, and files
				// already extracted stay. The separator keeps a sibling folder such as "unzip2"
				// from matching.
				if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
					throw new IOException("Zip entry outside target folder: " + entry.getName());
				}
				// Directory entries only create folders, then skip to the next entry.
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parents are created here because a file entry may come before its folder entry,
				// or have none.
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(file)) {
					int read;
					// zip.read returns -1 at the end of the current entry, not of the archive.
					while ((read = zip.read(chunk)) != -1) {
						out.write(chunk, 0, read);
					}
				}
			}
		} finally {
			// Closing the ZipInputStream also closes the FileInputStream it wraps.
			zip.close();
		}
	}

	/**
	 * Returns the folder dirName/subDirName, creating it when it is missing.
	 */
	public static File checkDirectory(Context context, String dirName, String subDirName) {
		// mkdirs also creates a missing dirName folder, unlike the single-level mkdir in
		// openWriter.
		File dir = new File(new File(context.getFilesDir(), dirName), subDirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
