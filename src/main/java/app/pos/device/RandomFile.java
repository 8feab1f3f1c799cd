/*
 * Wraps a RandomAccessFile for open, seek, read, write and length calls, and deletes single files
 * or whole folder trees. open must succeed before the other file calls. I/O errors are printed to
 * the stack trace instead of thrown.
 */
package app.pos.device;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomFile{
	
	 public  RandomAccessFile file; 
	 
	 public void close(){
		 try {
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	 }
	 

	public boolean deleteFile(String fileDir) {
		return deleteRecursive(new File(fileDir));
	}  
	
	/**
	 * Deletes children depth-first and then the path itself. Failures on children are ignored, so
	 * false only means the given path could not be removed, and a missing path returns true.
	 */
	public final boolean deleteRecursive(File fileOrDirectory) {  
	    if (fileOrDirectory.exists()) {  
	        if (fileOrDirectory.isFile()) {  
	            return fileOrDirectory.delete();  
	        } else if (fileOrDirectory.isDirectory()) {  
	            File[] files = fileOrDirectory.listFiles();  
	            if (files != null) {  
	                for (int i = 0; i < files.length; i++) {  
	                    deleteRecursive(files[i]);  
	                }  
	            }  
	        }  
	        if (!fileOrDirectory.delete()) {  
	            return false;  
	        }  
	    }  
	    return true;  
	}  
	 
	 
	 
	 
	public  void open(String fileDir,String mode){
		try {
			// If opening fails, file keeps its previous value, which is null on a new object.
			file = new RandomAccessFile(fileDir,mode);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	
	public byte[] read(int size){
		// The array is one byte longer than requested, and that last byte is never written, so it
		// stays 0. The number of bytes actually read is not returned, and any unread positions
		// also stay 0.
		byte[] result=new byte[size+1];
		try {
			file.read(result, 0, size);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	public void seek(long pos){
		try {
			file.seek(pos);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public long length(){
		try {
			return file.length();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 0 is returned on error, the same value an empty file gives.
		return 0;
	}
	
	public void write(byte[] buffer,int size){
		try {
			file.write(buffer, 0, size);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	 
}
