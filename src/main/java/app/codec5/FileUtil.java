/*
 * Reads a text file into a list of lines, appends single lines to a file, and serialises one
 * object into a file under AppDirs.baseDir.
 */
package app.codec5;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import la.AppDirs;

public class FileUtil {
	/**
	 * Returns null on any failure, such as a missing file, so callers can tell a failure apart
	 * from an empty file, which gives an empty list.
	 */
	public static List readLines(String str) {
		List arraylist = new ArrayList();

		try (BufferedReader bufferedreader = new BufferedReader(new FileReader(
				new File(str)))) {
			do {
				String s1 = bufferedreader.readLine();
				if (s1 == null)
					break;
				arraylist.add(s1);
			} while (true);
		} catch (Exception exception) {
			return null;
		}
		return arraylist;
	}

	public static int saveObject(Object obj, String str) {
		byte[] arr = null;
		try {
			File file = new File((new StringBuilder(String.valueOf(AppDirs.baseDir)))
					.append("/").append(str).toString());
			if (!file.exists())
				file.createNewFile();
			// RandomAccessFile starts writing at offset 0 and does not truncate the file. writeInt
			// puts a 4-byte big-endian length before the serialised bytes, so 300 bytes are
			// preceded by 00 00 01 2C.
			RandomAccessFile randomaccessfile = new RandomAccessFile(file, "rw");
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			ObjectOutputStream objectoutputstream = new ObjectOutputStream(bytearrayoutputstream);
			objectoutputstream.writeObject(obj);
			objectoutputstream.flush();
			arr = bytearrayoutputstream.toByteArray();
			randomaccessfile.writeInt(arr.length);
			randomaccessfile.write(arr);
			randomaccessfile.close();
			objectoutputstream.close();

			return 0;
		} catch (Exception exception) {
			return 1;
		}
	}

	public static void appendLine(String s, String s1) {
		// s is the target path, and each call adds exactly one newline-terminated line. FileWriter
		// creates the file if it is missing.
		s1 = (new StringBuilder(String.valueOf(s1))).append("\n").toString();
		try {
			FileWriter fw = new FileWriter(s,true); //the true will append the new data  
			   fw.write(s1);//appends the string to the file  
			   
			   fw.close();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}


}
