/*
 * Represents one ISO 8583 data field and converts it between a text value and its wire bytes.
 * setValue runs format to pad, trim or measure the value according to its FieldType, then encodes
 * the result into byteValue; setByteValue goes the other way when bytes are received. A field with
 * children acts as a sub-message: pack writes a bitmap of the set children followed by each one's
 * length prefix and bytes, and unpackChild reads that layout back, recursing into nested bitmap
 * children. The checked flag marks which fields take part, and reset clears values and variable
 * lengths so the same template can be reused.
 */
package app.message;

import app.crypto2.StringUtil;
import app.pos.device.AsciiHexCodec;
import app.pos.device.BitDumpUtil;
import app.pos.device.DateTimeUtil;
import app.util.HexUtil;
import config.sax.FieldAttributes;
import logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 
 * 定义ISO8583数据里的一个域
 * 
 * 
 */
public class IsoField implements Serializable {

	public static final long serialVersionUID = 1L;

	public static final String ID_KEY = "id",
							   TYPE_KEY = "type",
							   LENGTH_KEY = "length",
							   ALIGN_KEY = "align",
							   LENGTH_TYPE_KEY = "lengthType",
							   FILL_KEY = "fill";


	/**
	 * 域ID
	 */
	public String id;

	/**
	 * 域类型
	 */
	public String type;


	/**
	 * 域值的长度
	 */
	public int length = 0;

	/**
	 * 填充域数据的对齐方式
	 */
	public String align = "";

	/**
	 * 长度描述字的编码方式，一般为bcd或hex
	 */
	public String lengthType = "bcd";

	/**
	 * 补齐域值时所需要的字符
	 */
	public String fill = "0";

	/**
	 * 是否含有子域，true：含有子域，false：不含子域。请根据实际情况设置
	 */
	public boolean hasChild = false;


	/**
	 * 值
	 */
	public String value;

	/**
	 * 字节值
	 */
	public byte[] byteValue;

	/**
	 * 域类型
	 */
	public FieldType isoType;

	/**
	 * Subfields of this field, in the order they are packed and unpacked; created on first use by
	 * addChild.
	 */
	public MessageList child;

	/**
	 * 若域设置了该标志，表示已经赋过值<br>
	 * 这个选项是用来判断某些域是否需要打包
	 */
	public boolean checked = false;

	/**
	 * 补充字符
	 */
	public String supplementaryCharacter = "0";

	public void setLength(int length) {
		this.length = length;
	}

	public void setLengthType(String lengthType) {
		this.lengthType = lengthType;
	}

	public void setSupplementaryCharacter(String supplementaryCharacter) {
		this.supplementaryCharacter = supplementaryCharacter;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Marks the field as set, lets format normalise value and length, then encodes the result by
	 * type: text types as GBK bytes, numeric and track types through AsciiHexCodec, binary types
	 * through BitDumpUtil.fromHex.
	 */
	public void setValue(String value) throws UnsupportedEncodingException {
		checked = true;
		
		this.value = value;
		Logger.log(this.getClass(),Logger.enabled,"before format id = "+this.id+" value = "+value+" length = "+this.length);
		// format rewrites this.value and this.length in place; the parameter value keeps the
		// caller's original string, which is what the second log line prints.
		format(this.value, this.length);
		Logger.log(this.getClass(),Logger.enabled,"after format id = "+this.id+" value = "+value+" length = "+this.length);
		if (this.value != null) {
			switch (this.getIsoType()) {
			case CHAR:
			case LLVAR:
			case LLLVAR:
				this.byteValue = this.value.getBytes("GBK");
				break;
			case NUMERIC:
			case LLVAR_NUMERIC:
			case LLLVAR_NUMERIC:
			case LLTRACK:
			case LLLTRACK:
				// format has already brought these values to an even digit count, so the digits
				// fill whole bytes.
				this.byteValue = AsciiHexCodec.encode(this.value, 0, this.value.length(), true);
				break;
			case BINARY:
			case LLBINARY:
			case LLLBINARY:
				this.byteValue = BitDumpUtil.fromHex(this.value);
				break;
			default:
				checked = false;
				break;
			}
		}
		Logger.log(this.getClass(), Logger.enabled, "id = "+this.id+" value = "+BitDumpUtil.toHex(byteValue));
	}
	/**
	 * Decodes this field's children from aByte starting at offset i and returns how many bytes
	 * were consumed. The first this.length bytes are the bitmap; children are then visited in list
	 * order, and only those whose bit is set are read, each advancing thisPosition by its prefix
	 * plus data. Example: a 2-byte bitmap followed by one fixed 3-byte child returns 5. Without
	 * children it returns length. Child ids must be numeric or Integer.valueOf throws.
	 */
	public int unpackChild(byte[] aByte, int i) throws Exception{
		Logger.log(this.getClass(), Logger.enabled, "uppackChild >>>>");
		if(this.hasChild){
			Logger.log(this.getClass(), Logger.enabled, "uppackChild >>>>haschild");
			byte[] bitmapByte = copyField(aByte, i, this.length);
			Logger.log(this.getClass(), Logger.enabled, "uppackChild >>>>bitmap  "+HexUtil.dump(bitmapByte,0,this.length));
			BitMap bitMap = new BitMap(bitmapByte);
			// Offsets below are relative to i; starting at length skips past the bitmap.
			int thisPosition = this.length;
			Logger.log(this.getClass(), Logger.enabled, "uppackChild >>>>position "+thisPosition);
			for(IsoField child :this.child){
				int idx = Integer.valueOf(child.getId());
				Logger.log(this.getClass(), Logger.enabled, "uppackChild >>>>index "+idx);
				// Bit positions start at zero while ids start at 1, so id 1 tests bit 0.
				if(bitMap.getBit(idx - 1) == 1){
					Logger.log(this.getClass(), Logger.enabled, "uppackChild >>>>hasbit");
					byte[] subByte = null;
					int subIdx = 0;
					switch(child.getIsoType()){
					case BINARY:
					case CHAR:
					case NUMERIC:
						// Fixed types read exactly their configured length, with no prefix.
						subIdx = child.getLength();
						Logger.log(this.getClass(), Logger.enabled,child.getId());
						subByte = copyField(aByte, i+thisPosition, subIdx);
						break;
					/**
					 * 处理2位
					 * */
					case LLVAR:
					case LLBINARY:{
						byte[] llvarLenBy = new byte[1];
						llvarLenBy[0] = aByte[i+thisPosition];
						
						Logger.log(this.getClass(),Logger.enabled,"llvarLen:"+llvarLenBy[0]);
						subIdx = 0;
						// A hex prefix is the byte's unsigned value; otherwise the byte's two hex
						// digits are read as a decimal number, so 0x19 means 19 bytes.
						if(child.getLengthType().trim().equals("hex")){
							subIdx = llvarLenBy[0] & 0xFF;
						}else{
							subIdx=Integer.valueOf(BitDumpUtil.toHex(llvarLenBy));
						}
						Logger.log(this.getClass(), Logger.enabled, "field.setLength():"+subIdx);
						// The received length is stored on the child so setByteValue and a later
						// pack see the actual size.
						child.setLength(subIdx);
						subByte = copyField(aByte, i+thisPosition+1, subIdx);
						// Adds the one prefix byte so the position moves past both prefix and
						// data.
						subIdx += 1;
						break;
					}
					/**
					 * 处理3位
					 * */
					case LLLVAR:
					case LLLBINARY:{
						byte[] llvarLenBy = new byte[2];
						llvarLenBy[0] = aByte[i+thisPosition];
						llvarLenBy[1] = aByte[i+thisPosition+1];
						 
						subIdx = 0;
						if(FieldAttributes.matches(child, "hex")){
							// The two hex prefix bytes combine as high times 255 plus low,
							// mirroring pack, which splits a length with /255 and %255; 300 is
							// sent as 0x01 0x2D and read back as 1*255+45.
							subIdx = (llvarLenBy[0] & 0xFF)*255+(llvarLenBy[1] & 0xFF);
						}else{
							subIdx=Integer.valueOf(BitDumpUtil.toHex(llvarLenBy));
						}
						child.setLength(subIdx);
						subByte = copyField(aByte, i+thisPosition+2, subIdx);
						subIdx += 2;
						break;
					}
					case LLVAR_NUMERIC:{//处理2位不定长
						subIdx = 0;
						byte[] llvarLenBy = new byte[1];
						llvarLenBy[0] = aByte[i+thisPosition];
						int digits;
						if(FieldAttributes.matches(child, "hex")){
							digits = llvarLenBy[0] & 0xFF;
						}else{
							digits = Integer.valueOf(BitDumpUtil.toHex(llvarLenBy));
						}
						// The prefix counts digits, and two digits share a byte, so 19 digits
						// occupy 19/2+1 = 10 bytes; the digit count, not the byte count, goes into
						// the child's length.
						subIdx = digits/2+digits%2;
						child.setLength(digits);
						subByte = copyField(aByte, i+thisPosition+1, subIdx);
						subIdx += 1;
						break;
					}
					case LLLVAR_NUMERIC:{//处理3位不定长
						subIdx = 0;
						byte[] llvarLenBy = new byte[2];
						llvarLenBy[0] = aByte[i+thisPosition];
						llvarLenBy[1] = aByte[i+thisPosition+1];
						int digits;
						if(FieldAttributes.matches(child, "hex")){
							digits = (llvarLenBy[0] & 0xFF)*255+(llvarLenBy[1] & 0xFF);
						}else{
							digits = Integer.valueOf(BitDumpUtil.toHex(llvarLenBy));
						}
						subIdx = digits/2+digits%2;
						child.setLength(digits);
						subByte = copyField(aByte, i+thisPosition+2, subIdx);
						subIdx += 2;
						break;
					}
					case LLTRACK:{
						subIdx = 0;
						byte[] llvarLenBy = new byte[1];
						llvarLenBy[0] = aByte[i+thisPosition];
						if(FieldAttributes.matches(child, "hex")){
							subIdx = llvarLenBy[0] & 0xFF;
						}else{
							subIdx = Integer.valueOf(BitDumpUtil.toHex(llvarLenBy));
						}
						
						// Here the prefix counts bytes, so the child's length is set to twice that
						// in digits: 19 bytes give a length of 38.
						child.setLength(subIdx*2);
						subByte = copyField(aByte, i+thisPosition+1, subIdx);
						subIdx += 1;
						break;
					}
					case LLLTRACK:{
						subIdx = 0;
						byte[] llvarLenBy = new byte[2];
						llvarLenBy[0] = aByte[i+thisPosition];
						llvarLenBy[1] = aByte[i+thisPosition+1];
						if(FieldAttributes.matches(child, "hex")){
							subIdx = (llvarLenBy[0] & 0xFF)*255+(llvarLenBy[1] & 0xFF);
						}else{
							subIdx = Integer.valueOf(BitDumpUtil.toHex(llvarLenBy));
						}
						child.setLength(subIdx*2);
						subByte = copyField(aByte, i+thisPosition+2, subIdx);
						subIdx += 2;
						break;
					}
					case BITMAPCHILD:
						try {
							// A nested bitmap child decodes itself from the current position and
							// returns its own consumed size, its bitmap included.
							subIdx = child.unpackChild(aByte, i+thisPosition);
						} catch (Exception e) {
							// A failing nested bitmap stops the unpack, since the children after it
							// cannot be located.
							e.printStackTrace();
							throw e;
						}
						break;
					default:break;
					}
					// Bitmap children already hold their decoded subfields and have no byte value
					// of their own.
					if(child.getIsoType() != FieldType.BITMAPCHILD){
						//设置域值
						child.setByteValue(subByte);
						Logger.log(this.getClass(),Logger.enabled, "subByte:"+HexUtil.dumpBytes(subByte,subByte.length)+"\n"+child.toString());
					}
					// subIdx now holds the full size of this child, prefix included, so the next
					// child starts right after it.
					thisPosition += subIdx;
					Logger.log(this.getClass(), Logger.enabled, "uppackChild >>>>position "+thisPosition);
				}
			}
			Logger.log(this.getClass(), Logger.enabled, "uppackChild >>>>position end "+thisPosition);
			return thisPosition;
		}else{
			Logger.log(this.getClass(), Logger.enabled, "uppackChild >>>>length end "+this.length);
			return this.length;
		}
	}
	/**
	 * Copies len bytes from src at from after a range check; len is compared with src.length -
	 * from rather than from + len so a huge length cannot overflow the sum. A prefix that claims
	 * more data than the message holds thus ends the unpack with IllegalArgumentException.
	 */
	private static byte[] copyField(byte[] src, int from, int len) {
		if (len < 0 || from < 0 || from > src.length || len > src.length - from) {
			throw new IllegalArgumentException("Field length " + len + " exceeds message data at offset " + from);
		}
		byte[] out = new byte[len];
		System.arraycopy(src, from, out, 0, len);
		return out;
	}
	/**
	 * 添加子域
	 */
	public void addChild(IsoField isoField){
		// Setting hasChild switches pack, unpackChild and isChecked to their sub-message
		// behaviour.
		if(this.child == null){
			this.child = new MessageList(0);
		}
		this.child.add(isoField);
		this.hasChild = true;
	}
	/**
	 * 复原IsoField所有值为初始状态
	 * */
	public void reset(){
		// Clears this field's value, bytes and checked flag, then does the same for each child
		// recursively.
		this.value = null;
		this.byteValue = null;
		this.checked = false;
		if(this.child != null){
			for(IsoField subIsoField :this.child){
				subIsoField.reset();
				switch(subIsoField.getIsoType()){
				case LLBINARY:
				case LLLBINARY:
				case LLTRACK:
				case LLLTRACK:
				case LLVAR:
				case LLLVAR:
				case LLVAR_NUMERIC:
				case LLLVAR_NUMERIC:
					// Variable-length children had their length overwritten by format or
					// unpackChild, so it goes back to 0; fixed types keep their configured length.
					subIsoField.setLength(0);
					break;
				}
			}
		}
	}
	
	/**
	 * 整理数据域的最终值
	 * @param originalValue
	 *            原始值
	 * @param length
	 *            设定的值长度
	 * @throws UnsupportedEncodingException
	 */
	public void format(String originalValue, int length)
			throws UnsupportedEncodingException {
        // Resolves the enum from the type string on first use; a type that is not a FieldType name
        // makes valueOf throw IllegalArgumentException.
        if(this.isoType == null){
            this.isoType = FieldType.valueOf(this.type);
        }

		switch(this.isoType) {
		case CHAR:
			// CHAR cuts the value to length characters or pads it with spaces up to length GBK
			// bytes, on the left when align is right and on the right otherwise; length 10 with
			// "ab" adds 8 spaces.
			if (originalValue.length() > length) {
				this.value = this.value.substring(0, length);
			}
			else if (originalValue.length() < length){
				if (this.align.equals("right")) {
					this.value = BitDumpUtil.padLeft(this.value, this.length-originalValue.getBytes("GBK").length, " ");
				}
				else {
					this.value = BitDumpUtil.padRight(this.value, this.length-originalValue.getBytes("GBK").length, " ");
				}
			}
			// length becomes the encoded byte count of the final value.
			this.length = this.value.getBytes("GBK").length;
			break;
		case LLVAR:
		case LLLVAR:
			// Variable text keeps its value and records the GBK byte count, which pack writes as
			// the length prefix.
			this.length = this.value.getBytes("GBK").length;
			break;
		case LLVAR_NUMERIC:
		case LLLVAR_NUMERIC:
			// length holds the digit count before padding; an odd count gets one supplementary
			// character so the digits fill whole bytes, so 19 digits keep length 19 but become 20
			// characters.
			this.length = this.value.length();
			if(this.value.length()%2 == 1){
				if (this.align.equals("left")) {
					this.value = BitDumpUtil.padRight(this.value, 1, this.supplementaryCharacter);
				}
				else {
					this.value = BitDumpUtil.padLeft(this.value, 1, this.supplementaryCharacter);
				}
			}
			break;
		case BINARY:
			Logger.log(this.getClass(),Logger.enabled,"format ------- binary");
			Logger.log(this.getClass(),Logger.enabled,"this.value.length() = "+this.value.length());
			// The value is padded or cut to 8 characters per unit of length.
			if(this.value.length() < this.length *8){
				if (this.align.equals("left")) {
					this.value = BitDumpUtil.padRight(this.value, 8 * length - this.value.length(), this.supplementaryCharacter);
				}
				else {
					this.value = BitDumpUtil.padLeft(this.value, 8 * length - this.value.length(), this.supplementaryCharacter);
				}
			}
			else if (this.value.length() > this.length * 8) {
				this.value = this.value.substring(0, this.length * 8);
			}
			break;
		case LLBINARY:
		case LLLBINARY:
			// length is taken from the unpadded value as its length divided by 8, rounded down; a
			// 20-character value gets length 2 and is then padded to 24 characters.
			this.length = this.value.length()/8;
			Logger.log(getClass(), Logger.enabled,"format ------- lllbinary");
			Logger.log(getClass(), Logger.enabled,"this.value.length() = "+this.value.length());
			Logger.log(getClass(), Logger.enabled,"this.length = "+this.length);
			if(this.value.length()%8 != 0){
				if (this.align.equals("left")) {
					this.value = BitDumpUtil.padRight(this.value, 8-this.value.length()%8, this.supplementaryCharacter);
				}
				else {
					this.value = BitDumpUtil.padLeft(this.value, 8-this.value.length()%8, this.supplementaryCharacter);
				}
			}
			break;
		case NUMERIC:
			// NUMERIC length counts bytes of two digits each; more than 2*length digits is
			// rejected and fewer are padded to exactly 2*length, so length 6 turns "123" into 12
			// characters. length itself stays unchanged.
			if ((this.value.length() > 2 * length))
				throw new IllegalArgumentException(
						"Data fields "+this.id+"outlength，A value of:"+this.value+"，the convention length is"+length);

			if (align.equals("left")) {
				this.value = BitDumpUtil.padRight(this.value, 2*length - this.value.length(), this.supplementaryCharacter);
			}
			else {
				this.value = BitDumpUtil.padLeft(this.value, 2*length - this.value.length(), this.supplementaryCharacter);
			}
			break;
		case LLTRACK:
		case LLLTRACK:
			// Track length counts digits before the odd-length pad; pack turns it into a byte
			// count.
			this.length = this.value.length();
			if(this.value.length()%2 == 1){
				if (this.align.equals("left")) {
					this.value = BitDumpUtil.padRight(this.value, 1, this.supplementaryCharacter);
				}
				else {
					this.value = BitDumpUtil.padLeft(this.value, 1, this.supplementaryCharacter);
				}
			}
			break;
		default:
			// Types without a case here, BITMAPCHILD among them, cannot take a text value.
			throw new IllegalArgumentException(
					"Parameter types that are not supported："+this.isoType);
		
		}
	}

	public String getAlign() {
		return align;
	}
	public byte[] getByteValue() {
		return byteValue;
	}

	public MessageList getChild() {
		return child;
	}

	public String getFill() {
		return fill;
	}

	public String getId() {
		return this.id;
	}


	/**
	 * Lazily resolves and caches the enum from type, so type must be set before any packing,
	 * unpacking or value assignment.
	 */
	public FieldType getIsoType() {
		if(this.isoType == null){
			this.isoType = FieldType.valueOf(this.type);
		}

		return isoType;
	}

	public int getLength() {
		return length;
	}


	public String getLengthType() {
		return lengthType;
	}


	public String getSupplementaryCharacter() {
		return supplementaryCharacter;
	}


	public String getType() {
		return type;
	}

	public String getValue() {
		return this.value;
	}


	public boolean hasChild() {
		return hasChild;
	}

	public boolean isKnownId() {
		// Only fields with a numeric id can be given a bitmap bit.
		return DateTimeUtil.isNumeric(id);
	}

	/**
	 * 检查该子域是否已经写入过数据<br>
	 * 注意，如果该域具有子域，只要其子域中只要任意一个子域写入过数据，那么该域就会判断为已经写入过数据
	 */
	public boolean isChecked()
	{
		// A parent reports true as soon as any child or grandchild is set; if it has no children,
		// or none is set, its own flag decides.
		Logger.log(this.getClass(), Logger.enabled, "获取"+this.id+"的isChecked = "+this.checked+"\n");
		Logger.log(this.getClass(), Logger.enabled, "Get " + this.id + " isChecked = "+this.checked+"\n");
		if(hasChild)
		{
			for(IsoField subIsoField : this.child)
			{
				if(subIsoField.hasChild())
				{
					boolean r = false;
					
					for (IsoField subSubField : subIsoField.getChild()) {
						if (subSubField.isChecked()) {
							r = true;
							break;
						}
					}
					
					if (r)
						return true;
				}
				
				if(subIsoField.isChecked())
				{
					return true;
				}
			}
		}
		
		return this.checked;
	}


	/**
	 * Builds the wire bytes of a field with children and returns null for a field without them.
	 * Output is the bitmap followed, in list order, by each checked child's length prefix for
	 * variable types and its bytes; nested bitmap children are packed recursively in place. This
	 * order must match unpackChild, which walks the same list.
	 */
	public byte[] pack() throws Exception {
		if (this.hasChild) {
			ByteArrayOutputStream bOut = new ByteArrayOutputStream(1024);
			ArrayList<Integer> usedList = new ArrayList<Integer>(child.countMarked());
			for (IsoField field : child) {
				// Only checked children with numeric ids get a bit.
				if (field.isChecked() && DateTimeUtil.isNumeric(field.getId())) {
					usedList.add(Integer.valueOf(field.getId()));
				}
			}

			BitMap bitMap = new BitMap(child.size());
			byte[] bitmapByte = bitMap.encode(usedList);
			// The bitmap is cut to one bit per child, rounded up to whole bytes: 12 children give
			// 2 bytes.
			int isr = child.size()/8 + (child.size()%8>0?1:0);
			byte[] bitmapbyte = new byte[isr];
			System.arraycopy(bitmapByte, 0, bitmapbyte, 0, isr);
			
			bOut.write(bitmapbyte);
			
			for (IsoField isoField : this.child) {
				// Unset children are left out entirely; their bits are clear, so unpackChild skips
				// them too.
				if (!isoField.isChecked()) {
					Logger.log(getClass(), Logger.enabled, "不是需要打包的key:"+isoField.getId()+"\n");
					Logger.log(getClass(), Logger.enabled, "Not the key that needs to be packaged:"+isoField.getId()+"\n");
					continue;
				}
				byte[] llvarLenBy = null;
				switch (isoField.getIsoType()) {
				case LLBINARY:
				case LLVAR_NUMERIC:
				case LLVAR: // 处理变长2位
					llvarLenBy = new byte[1];
					if(FieldAttributes.matches(isoField, "hex")){
						// The hex prefix is the length as one raw byte, read back as its unsigned
						// value.
						llvarLenBy[0] = (byte)isoField.getLength();
					}else{
						llvarLenBy = BitDumpUtil.intToBytes(isoField.getLength(),1);
					}
					bOut.write(llvarLenBy);
					break;
				case LLLBINARY:
				case LLLVAR_NUMERIC:
				case LLLVAR: // 处理变长3位
					llvarLenBy = new byte[2];
					if(FieldAttributes.matches(isoField, "hex")){// hex 2byte转16进制
						// Two-byte hex prefixes split the length by 255, the inverse of
						// unpackChild's high*255+low.
						llvarLenBy[0] =(byte)( isoField.getLength()/255);
						llvarLenBy[1] =(byte)( isoField.getLength()%255);
					}else{
						llvarLenBy = BitDumpUtil.intToBytes(isoField.getLength(),2);
					}
					bOut.write(llvarLenBy);
					break;
				case LLTRACK:{
					llvarLenBy = new byte[1];
					if(FieldAttributes.matches(isoField, "hex")){
						// The track length counts digits, but the prefix carries the byte count. A
						// value of 37 digits, padded to 38, goes out as 19.
						llvarLenBy[0] =(byte)( (isoField.getLength()+1)/2);
					}else{
						llvarLenBy = BitDumpUtil.intToBytes((isoField.getLength()+1)/2,1);
					}
					bOut.write(llvarLenBy);
					Logger.log(getClass(), Logger.enabled,"2磁道设置包长度:"+BitDumpUtil.toHex(llvarLenBy)+"\n");
					Logger.log(getClass(), Logger.enabled,"Length of the track2 setting:"+BitDumpUtil.toHex(llvarLenBy)+"\n");
					break;
				}
				case LLLTRACK:{
					llvarLenBy = new byte[2];
					if(FieldAttributes.matches(isoField, "hex")){// hex 2byte转16进制
						// Same rounding from digits to bytes as the two-digit track prefix, split
						// over two bytes by 255.
						llvarLenBy[0] =(byte)( (isoField.getLength()+1)/2/255);
						llvarLenBy[1] =(byte)( (isoField.getLength()+1)/2%255);
					}else{
						llvarLenBy = BitDumpUtil.intToBytes((isoField.getLength()+1)/2,2);
					}
					bOut.write(llvarLenBy);
					Logger.log(getClass(), Logger.enabled,"3磁道打包设置包长度:"+BitDumpUtil.toHex(llvarLenBy)+"\n");
					Logger.log(getClass(), Logger.enabled,"Package length of track3 package:"+BitDumpUtil.toHex(llvarLenBy)+"\n");
					break;
				}
				case BITMAPCHILD:
					try {
						byte[] bitmapChildByte = isoField.pack();
						bOut.write(bitmapChildByte);
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					}
					break;
				default:
					break;
				}
				Logger.log(this.getClass(),Logger.enabled,isoField.getId()+":"+BitDumpUtil.toHex(isoField.getByteValue()));
				//如果是数组结构，不在原有数据域打包
				if(!(isoField.getIsoType() == FieldType.BITMAPCHILD)){
					// Every other checked child is written from byteValue, so setValue or
					// setByteValue must have filled it beforehand.
					bOut.write(isoField.getByteValue());
				}
			}
			return bOut.toByteArray();
		} else {
			return null;
		}
	}


	/**
	 * 设置域值填充时对齐的方式
	 * @param align 对齐方式
	 */
	public void setAlign(String align) {
		this.align = align;
	}

	/**
	 * Stores received bytes, marks the field as set and decodes value by type: text from GBK,
	 * numeric and track types as hex digits, binary types through BitDumpUtil.unpackBcd.
	 */
	public void setByteValue(byte[] byteValue) throws UnsupportedEncodingException {
		this.byteValue = byteValue;
		checked = true;
		
		switch (this.getIsoType()) {
		case CHAR:
		case LLVAR:
		case LLLVAR:
			this.value = new String(this.byteValue, "GBK");
			break;
		case NUMERIC:
		case LLTRACK:
		case LLLTRACK:
			this.value = BitDumpUtil.toHex(this.byteValue);
			break;
		case LLVAR_NUMERIC:
		case LLLVAR_NUMERIC:
			this.value = BitDumpUtil.toHex(this.byteValue);
			// For odd-length numeric data the hex string has one pad digit more than length, so 19
			// digits arrive as 20 characters; right-aligned values drop the leading pad digit, and
			// left-aligned values go through StringUtil.trimRange.
			if(this.value.length() == this.length+1){
				if (this.align.equals("left")) {
					this.value = StringUtil.trimRange(this.value, 1, 0);
				}else{
					this.value = this.value.substring(1, this.value.length());
				}
			}
			break;
		case BINARY:
		case LLBINARY:
		case LLLBINARY:
			this.value = BitDumpUtil.unpackBcd(this.byteValue);
			break;
		default:
			checked = false;
			break;
		}
	}

	/**
	 * 设置数据域填充字符
	 * @param fill 填充字符
	 */
	public void setFill(String fill) {
		this.fill = fill;
	}

	public void setId(String id) {
		this.id = id;
	}


	@Override
	public String toString() {
		return "IsoField [id=" + id + ", type=" + type + ", length=" + length
				+ ", align=" + align + ", lengthType=" + lengthType + ", fill=" + fill
				+ ", value=" + value + ", byteValue=" + Arrays.toString(byteValue)
				+ ", isoType=" + isoType + ", child=" + child + ", hasChild="
				+ hasChild + ", checked=" + checked + ",supplementaryCharacter="+supplementaryCharacter+ "]";
	}

	

	
}
