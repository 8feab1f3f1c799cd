/*
 * Holds an ISO 8583 message as an ordered list of IsoField objects, with a flag that chooses a 64-
 * or 128-bit bitmap and a compression setting kept as a string. Besides the list operations it
 * inherits, it offers a deep copy through serialization, a count of set fields, lookup by id and a
 * check of a bitmap length setting against the flag.
 */
package app.message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 定义ISO8583里的报文
 * 
 * 
 */
public class IsoMessage extends LinkedList<IsoField> implements Cloneable {
	public static final long serialVersionUID = 2715585287358366066L;

	/**
	 * 报文模版中压缩标志的KEY名称，便于编写程序时调用。
	 */
	public static final String COMPRESS_KEY = "compress";

	
	/**
	 * 位图长度。若为true则为64位，否则为128位
	 */
	public boolean use64Bit = true;

	/**
	 * 是否对报文进行压缩：“true” 压缩，“false”，不压缩
	 */
	public String compress;

	/**
	 * Deep-copies the message by writing it to an in-memory object stream and reading it back, so
	 * fields, their byte arrays and child lists in the copy are separate objects; every object
	 * reached must be serializable or writeObject throws.
	 */
	public IsoMessage copy() throws IOException,ClassNotFoundException{ 
	       ByteArrayOutputStream bout=null; 
	       ObjectOutputStream out=null; 
	       ByteArrayInputStream bin=null; 
	       ObjectInputStream in=null; 
	       IsoMessage copy; 
	       try { 
	           bout=new ByteArrayOutputStream(); 
	           out=new ObjectOutputStream(bout); 
	           out.writeObject(this); 
	           bin=new ByteArrayInputStream(bout.toByteArray()); 
	           in=new ObjectInputStream(bin); 
	           copy=(IsoMessage)in.readObject(); 
	       } catch (Throwable e) { 
	           // 出错时关闭已经打开的流后再抛出
	           if (bout != null) bout.close(); 
	           if (out != null) out.close(); 
	           if (bin != null) bin.close(); 
	           if (in != null) in.close(); 
	           throw e; 
	       } 
	       bout.close(); 
	       out.close(); 
	       bin.close(); 
	       in.close(); 
	       return copy; 
	    } 

	/**
	 * 统计报文中有多少个域是已经赋值过的
	 * @return int 赋过值的域的个数
	 * */
	public int countChecked() {
		int count = 0;
		for(IsoField isoField : this)
		{
			// Uses isChecked, so a parent field counts once when any of its subfields is set.
			if(isoField.isChecked())
			{
				count ++;
			}
		}
		
		return count;
	}

	/**
	 * @return the compress
	 */
	public String getCompress() {
		return compress;
	}

	/**
	 * 
	 * @return 报文本身
	 */
	public List<IsoField> asList() {
		return this;
	}

	/**
	 * 根据域id来查找域
	 * @param id
	 * @return
	 */
	public IsoField findField(String id){
		for(IsoField isoField:this){
			// Ids are matched case-insensitively and the first match wins; null means no field has
			// that id.
			if(isoField.getId().equalsIgnoreCase(id)){
				return isoField;
			}
		}
		return null;
	}
	
	public boolean isCompressed() {
		// Only the exact string "true" enables compression.
		return compress.equals("true");
	}

	/**
	 * @return 是否使用64位位图
	 */
	public boolean isUse64Bit() {
		return use64Bit;
	}

	public boolean matchesKeyLength(String length) {
		// Accepts "64" only with a 64-bit bitmap and "128" only otherwise; any other text gives
		// false.
		return (isUse64Bit() && "64".equals(length)) || (!isUse64Bit() && "128".equals(length));
	}

	public void setUse64Bit(boolean use64Bit) {
		this.use64Bit = use64Bit;
	}

	/**
	 * 是否启用压缩
	 * @param compress
	 */
	public void setCompress(String compress) {
		this.compress = compress;
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer("[compress:" + compress + "]\n");

		for (Iterator<?> e = this.iterator(); e.hasNext();) {
			s.append("[" + e.next().toString() + "]\n");
		}

		return s.toString();
	}
}
