/*
 * Holds one ISO 8583 field table, loaded by BitConfigLoader, and lets callers read, write and
 * reset its fields at up to three levels (field, child, grandchild), by number or by name. It can
 * also pack the table or fill it from received bytes. The table lives in bitTable and every method
 * shares it; loadConfig and resetConfig replace it with a freshly loaded table, dropping all
 * values set before. Number-based methods look the number up as its decimal text, so
 * getBitString(3) and getBitStringByKey("3") reach the same field. Nested access goes through
 * withChildren and withGrandchildren, which throw when a parent level is missing or has no
 * children; only a missing last level gives null or a no-op.
 */
package config.sax;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import app.message.IsoField;
import app.message.IsoMessage;
import app.pos.device.BitDumpUtil;
import app.util.HexUtil;
import sdk.exceptions.ConfigException;
import logging.Logger;

public class Iso8583Manager {

    /**
     * Kept so that loadConfig and resetConfig can build new loaders that open the app's assets.
     */
    public Context context;
    //域配置表
    public IsoMessage bitTable = null;

    /**
     * The table is loaded before the constructor returns, so getters and setters can be used at
     * once with no separate init call.
     */
    public Iso8583Manager(Context context){
        this.context = context;
        // readConfig throws IllegalStateException when loading fails, so a bad config is not
        // taken for an empty table.
        this.bitTable = new BitConfigLoader(context).readConfig();
    }

    /**
     * Parses a received message into bitTable in place through the shared
     * TwoByteLengthPacker.instance, so the getters return the unpacked values afterwards. This
     * method does not reset the table itself.
     */
    public void unpackData(byte[] bytes) throws Exception {
        Iso8583Packer jPacker = TwoByteLengthPacker.instance;
        // A null array fails here with NullPointerException, because bytes.length is read before
        // the packer is reached.
        Logger.log(getClass(), Logger.TAG, "解包数据为:" + HexUtil.toHexString(bytes,bytes.length));
        Logger.log(getClass(), Logger.TAG, "Unpack data is:" +HexUtil.toHexString(bytes,bytes.length));

        // Any exception from the packer propagates unchanged through the throws Exception clause.
        jPacker.unpack(bytes,bitTable);
        //赋值到BitTable里面
        Logger.log(getClass(), Logger.TAG, "Unpack the iosPackage data is:" +bitTable.toString());
        Logger.log(getClass(), Logger.TAG, "解包完iosPackage数据为:" +bitTable.toString());
    }

    /**
     * 加载配置文件
     * @param xmlName
     */
    public void loadConfig(String xmlName){
        BitConfigLoader configLoader = new BitConfigLoader(context);
        // xmlName reaches the handler as the loader's configFileName; the asset opened is still
        // packet8583.xml.
        configLoader.configFileName = xmlName;
        // If readConfig throws IllegalStateException, this assignment never happens and the old
        // table keeps its values. On success, every earlier value is gone.
        this.bitTable = configLoader.readConfig();

    }

    /**
     * 重置所有域，并将变长域的长度置为0
     */
    public void resetFields() throws UnsupportedEncodingException {
        // Only the fields the table's iterator yields are visited; nothing here changes the length
        // of nested fields.
        Iterator<IsoField> iterator = this.bitTable.iterator();
        IsoField isoField = null;
        while(iterator.hasNext()){
            isoField = iterator.next();
            // reset() runs for every field first. The switch then zeroes the length of the
            // variable-length types, so those fields do not keep the length of their last value.
            isoField.reset();
            switch(isoField.getIsoType()){
                case LLVAR:
                case LLLVAR:
                case LLVAR_NUMERIC:
                case LLLVAR_NUMERIC:
                case LLBINARY:
                case LLLBINARY:
                case LLTRACK:
                case LLLTRACK:
                    // All eight cases fall through to this one call. Any other type matches no
                    // case and keeps its length.
                    isoField.setLength(0);
            }
        }

    }

    /**
     * 获取单个域（顶级域），通过域名
     * @param fieldName
     * @return
     */
    public String getBitStringByKey(String fieldName) throws ConfigException{
        // bitTable is a public field and can be set to null from outside. This check turns that
        // into ConfigException with code 0 instead of a NullPointerException.
        if(this.bitTable == null){
            throw new ConfigException("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.", 0);
        }
        IsoField isoField = this.bitTable.findField(fieldName);
        // An unknown top-level name gives null rather than an exception, unlike the child getters,
        // which throw for an unknown parent.
        if(isoField == null)
            return null;
        return isoField.getValue();
    }

    /**
     * 获取单个域（顶级域），通过bit位
     * @param fieldName
     * @return
     */
    public String getBitString(int fieldName) throws ConfigException{
        if(this.bitTable == null){
            throw new ConfigException("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.", 0);
        }
        // For example, 35 is looked up as "35", the same key that getBitStringByKey("35") would
        // use.
        IsoField isoField = this.bitTable.findField(String.valueOf(fieldName));
        if(isoField == null)
            return null;
        return isoField.getValue();
    }

    /**
     * 获取双级域（顶级和二级域），通过bit位
     * @param fieldName
     * @param childName
     * @return
     */
    public String getChildString(int fieldName,int childName) throws ConfigException{
        if(this.bitTable == null){
            throw new ConfigException("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.", 0);
        }

        // An unknown parent number is reported as a ConfigException, while an unknown child only
        // returns null.
        IsoField isoField = withChildren(String.valueOf(fieldName)).getChild().findByName(String.valueOf(childName));
        // Reached only when the parent exists and has children, so null here means that the child
        // number is not among them.
        if(isoField == null)
            return null;
        return isoField.getValue();
    }

    /**
     * 获取双级域（顶级和二级域），通过域名
     * @param fieldName
     * @param childName
     * @return
     */
    public String getChildStringByKey(String fieldName,String childName) throws ConfigException{
        if(this.bitTable == null){
            throw new ConfigException("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.", 0);
        }

        // withChildren throws the same "do not have child!" message for a missing parent and for a
        // parent without children, so the message does not say which case occurred.
        IsoField isoField = withChildren(fieldName).getChild().findByName(childName);
        if(isoField == null)
            return null;
        return isoField.getValue();
    }

    /**
     * 获取三级域（顶级，二级和三级域），通过bit位
     * @param fieldName
     * @param childName
     * @param grandChildName
     * @return
     * @throws ConfigException
     */
    public String getGrandchildString(int fieldName,int childName,int grandChildName) throws ConfigException{
        if(this.bitTable == null){
            throw new ConfigException("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.", 0);
        }

        // A missing parent or child is reported as a ConfigException. Only a missing grandchild
        // gives null.
        IsoField isoField = withGrandchildren(String.valueOf(fieldName), String.valueOf(childName)).getChild().findByName(String.valueOf(grandChildName));
        if(isoField == null)
            return null;
        return isoField.getValue();
    }

    /**
     * 获取三级域（顶级，二级和三级域），通过域名
     * @param fieldName
     * @param childName
     * @param grandChildName
     * @return
     * @throws ConfigException
     */
    public String getGrandchildStringByKey(String fieldName,String childName,String grandChildName) throws ConfigException{
        if(this.bitTable == null){
            throw new ConfigException("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.", 0);
        }

        // Same rule by name: a missing parent or child is reported as a ConfigException, and a
        // missing grandchild returns null.
        IsoField isoField = withGrandchildren(fieldName, childName).getChild().findByName(grandChildName);
        if(isoField == null)
            return null;
        return isoField.getValue();
    }

    /**
     * 获取对应的字符串，通过bit位，单位是byte
     * @param fieldName
     * @return
     * @throws ConfigException
     */
    public byte[] getBitBytes(int fieldName) throws ConfigException{
        // Same lookup as getBitString, but the result comes from the field's getByteValue instead
        // of its text form.
        if(this.bitTable == null)
            throw new ConfigException("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.", 0);
        IsoField isoField = this.bitTable.findField(String.valueOf(fieldName));
        if(isoField == null)
            return null;
        return isoField.getByteValue();
    }

    /**
     * 获取对应的字符串，通过域名，单位是byte
     * @param fieldName
     * @return
     * @throws ConfigException
     */
    public byte[] getBitBytesByKey(String fieldName) throws ConfigException{
        if(this.bitTable == null)
            throw new ConfigException("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.", 0);
        // Same lookup as getBitStringByKey, again returning getByteValue and null for an unknown
        // name.
        IsoField isoField = this.bitTable.findField(fieldName);
        if(isoField == null)
            return null;
        return isoField.getByteValue();
    }

    /**
     * 获取二级域的字节码，通过bit位
     */
    public byte[] getChildBytes(int fieldName,int childName) throws ConfigException{
        if(this.bitTable == null)
            throw new ConfigException("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.", 0);
        // Unknown parent throws, unknown child returns null, as in getChildString.
        IsoField isoField = withChildren(String.valueOf(fieldName)).getChild().findByName(String.valueOf(childName));
        if(isoField == null)
            return null;
        return isoField.getByteValue();
    }

    /**
     * 获取二级域的字节码，通过域名
     */
    public byte[] getChildBytesByKey(String fieldName,String childName) throws ConfigException{
        if(this.bitTable == null)
            throw new ConfigException("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.", 0);
        IsoField isoField = withChildren(fieldName).getChild().findByName(childName);
        if(isoField == null)
            return null;
        return isoField.getByteValue();
    }

    /**
     * 获取三级域的字节码，通过bit位
     */
    public byte[] getGrandchildBytes(int fieldName,int childName,int grandChildName) throws ConfigException{
        if(this.bitTable == null)
            throw new ConfigException("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.", 0);
        // A missing parent or child throws ConfigException from withGrandchildren; only a missing
        // grandchild returns null.
        IsoField isoField = withGrandchildren(String.valueOf(fieldName), String.valueOf(childName)).getChild().findByName(String.valueOf(grandChildName));
        if(isoField == null)
            return null;
        return isoField.getByteValue();
    }

    /**
     * 获取三级域的字节码，通过域名
     */
    public byte[] getGrandchildBytesByKey(String fieldName,String childName,String grandChildName) throws ConfigException{
        if(this.bitTable == null)
            throw new ConfigException("Gets the corresponding bit domain failure，Uninstantiated the Iso8583Manager administration class.", 0);
        IsoField isoField = withGrandchildren(fieldName, childName).getChild().findByName(grandChildName);
        if(isoField == null)
            return null;
        return isoField.getByteValue();
    }

    /**
     * Packs the part of the table selected by fieldName and bitString, using the shared packer
     * instance.
     */
    public byte[] packFields(String fieldName,String bitString) throws ConfigException, ClassNotFoundException, IOException {
        Iso8583Packer jPacker = TwoByteLengthPacker.instance;
        // prepare is called on the table before every packSelected call; packAll does not make
        // this call.
        jPacker.prepare(bitTable);
        return jPacker.packSelected(bitTable,fieldName,bitString);

    }

    /**
     * Packs the whole table through packMessage. The table is not reset first, so values from
     * earlier set or unpackData calls are still in it when packing runs.
     */
    public byte[] packAll() throws ConfigException, ClassNotFoundException, IOException {
        Iso8583Packer jPacker = TwoByteLengthPacker.instance;
        Logger.log(getClass(), Logger.TAG, "组包时候的hashmap = " +bitTable.toString());
        Logger.log(getClass(), Logger.TAG, "The hashmap of the package time = " +bitTable.toString());
        return jPacker.packMessage(bitTable);
    }

    /**
     * 重置xml配置文件
     */
    public void resetConfig(){
        BitConfigLoader configLoader = new BitConfigLoader(context);
        // "ISO8583Config" is the loader's default name, so this undoes any name passed to
        // loadConfig and drops every value set since the last load.
        configLoader.configFileName = "ISO8583Config";
        this.bitTable = configLoader.readConfig();
    }

    /**
     * Returns the same text that the log calls print, taken from IsoMessage.toString.
     */
    public String dump(){
        return this.bitTable.toString();
    }

    /**
     * 删除域，一级域，通过域名(删除就是还原成初始态)
     */
    public void deleteBitByKey(String fieldName) throws ConfigException {
        if(this.bitTable == null)
            throw new ConfigException("Delete bit domain failed，Uninstantiated the Iso8583Manager administration class.", 0);
        IsoField isoField = this.bitTable.findField(fieldName);
        // An unknown name does nothing and raises no error. Unlike resetFields, this zeroes no
        // length, so a variable-length field keeps whatever length reset() leaves.
        if(isoField != null)
            isoField.reset();
    }

    /**
     * 删除域，一级域，通过bit位(删除就是还原成初始态)
     */
    public void deleteBit(int fieldName) throws ConfigException {
        if(this.bitTable == null)
            throw new ConfigException("Delete bit domain failed，Uninstantiated the Iso8583Manager administration class.", 0);
        IsoField isoField = this.bitTable.findField(String.valueOf(fieldName));
        // Same as deleteBitByKey, after the number is turned into its decimal text.
        if(isoField != null)
            isoField.reset();
    }

    /**
     * 删除域，二级域,通过域名(删除就是还原成初始态)
     */
    public void deleteChildByKey(String fieldName,String childName) throws ConfigException {
        if(this.bitTable == null)
            throw new ConfigException("Delete bit domain failed，Uninstantiated the Iso8583Manager administration class.", 0);
        // An unknown parent is reported as a ConfigException; an unknown child is skipped without
        // error.
        IsoField isoField = withChildren(fieldName).getChild().findByName(childName);
        if(isoField == null)
            return;
        isoField.reset();
    }

    /**
     * 删除域，二级域，通过bit位(删除就是还原成初始态)
     */
    public void deleteChild(int fieldName,int childName) throws ConfigException {
        if(this.bitTable == null)
            throw new ConfigException("Delete bit domain failed，Uninstantiated the Iso8583Manager administration class.", 0);
        // Same rule as deleteChildByKey: an unknown parent throws, and an unknown child is
        // skipped.
        IsoField isoField = withChildren(String.valueOf(fieldName)).getChild().findByName(String.valueOf(childName));
        if(isoField == null)
            return;
        isoField.reset();
    }

    /**
     * 删除域，三级域，通过bit位(删除就是还原成初始态)
     */
    public void deleteGrandchild(int fieldName,int childName,int grandChildName) throws ConfigException {
        // Parent and child must exist or this throws ConfigException; a missing grandchild is
        // skipped.
        if(this.bitTable == null)
            throw new ConfigException("Delete bit domain failed，Uninstantiated the Iso8583Manager administration class.", 0);
        IsoField isoField = withGrandchildren(String.valueOf(fieldName), String.valueOf(childName)).getChild().findByName(String.valueOf(grandChildName));
        if(isoField == null)
            return;
        isoField.reset();
    }

    /**
     * 删除域，三级域，通过域名(删除就是还原成初始态)
     */
    public void deleteGrandchildByKey(String fieldName,String childName,String grandChildName) throws ConfigException {
        if(this.bitTable == null)
            throw new ConfigException("Delete bit domain failed，Uninstantiated the Iso8583Manager administration class.", 0);
        // withGrandchildren throws for a missing parent or child before any reset happens; a
        // missing grandchild is skipped.
        IsoField isoField = withGrandchildren(fieldName, childName).getChild().findByName(grandChildName);
        if(isoField == null)
            return;
        isoField.reset();
    }

    /**
     * 设置域，一级域，通过域名
     */
    public void setBitStringByKey(String fieldName,String bitData) throws ConfigException, UnsupportedEncodingException {
        if(this.bitTable == null)
            throw new ConfigException("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.", 0);
        IsoField isoField = this.bitTable.findField(fieldName);
        // An unknown name drops bitData without any exception, so the caller gets no sign that
        // nothing was stored.
        if(isoField != null)
            isoField.setValue(bitData);
    }

    /**
     * 设置域，一级域，通过域名和缺位字符补全
     */
    public void  setBitStringByKeyWithSupplement(String fieldName,String bitData,String supplementaryCharacter) throws ConfigException, UnsupportedEncodingException{
        // The character is checked before bitTable, so a length other than 1 is reported even when
        // no table exists; a null argument throws NullPointerException here.
        if(supplementaryCharacter.length()!=1)
            throw new ConfigException("supplementaryCharacter length is error, should 1", 0);
        if(this.bitTable == null)
            throw new ConfigException("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.", 0);
        IsoField isoField = this.bitTable.findField(fieldName);
        if(isoField != null) {
            // The padding character is stored on the field before setValue runs. This method does
            // not restore the field's previous character afterwards, and when the field is not
            // found the character is not stored anywhere.
            isoField.setSupplementaryCharacter(supplementaryCharacter);
            isoField.setValue(bitData);
        }
    }

    /**
     * 设置域，一级域，通过bit位
     */
    public void setBitString(int fieldName,String bitData) throws ConfigException, UnsupportedEncodingException {
        if(this.bitTable == null)
            throw new ConfigException("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.", 0);
        IsoField isoField = this.bitTable.findField(String.valueOf(fieldName));
        if(isoField != null)
            isoField.setValue(bitData);
    }

    /**
     * 设置域，一级域，通过bit位和缺位字符补全
     */
    public void setBitStringWithSupplement(int fieldName,String bitData,String supplementaryCharacter) throws ConfigException, UnsupportedEncodingException {
        // Same checks, in the same order, as setBitStringByKeyWithSupplement.
        if(supplementaryCharacter.length()!=1)
            throw new ConfigException("supplementaryCharacter length is error, should 1", 0);
        if(this.bitTable == null)
            throw new ConfigException("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.", 0);
        IsoField isoField = this.bitTable.findField(String.valueOf(fieldName));
        if(isoField != null) {
            isoField.setSupplementaryCharacter(supplementaryCharacter);
            isoField.setValue(bitData);
        }
    }

    /**
     * 设置域，二级域，通过bit位
     */
    public void setChildString(int fieldName,int childName,String bitData) throws ConfigException, UnsupportedEncodingException {
        if(this.bitTable == null)
            throw new ConfigException("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.", 0);
        // As with the getters, an unknown parent is reported as a ConfigException and an unknown
        // child is ignored.
        IsoField isoField = withChildren(String.valueOf(fieldName)).getChild().findByName(String.valueOf(childName));
        if(isoField != null)
            isoField.setValue(bitData);
    }

    /**
     * 设置域，二级域，通过域名
     */
    public void setChildStringByKey(String fieldName,String childName,String bitData) throws ConfigException, UnsupportedEncodingException {
        if(this.bitTable == null)
            throw new ConfigException("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.", 0);
        // An unknown parent throws ConfigException through withChildren; an unknown child drops
        // bitData silently.
        IsoField isoField = withChildren(fieldName).getChild().findByName(childName);
        if(isoField != null)
            isoField.setValue(bitData);
    }

    /**
     * 设置域，三级域，通过bit位
     */
    public void setGrandchildString(int fieldName,int childName,int grandChildName,String bitData) throws ConfigException, UnsupportedEncodingException {
        if(this.bitTable == null)
            throw new ConfigException("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.", 0);
        // Missing parent or child throws ConfigException; a missing grandchild is ignored.
        IsoField isoField = withGrandchildren(String.valueOf(fieldName), String.valueOf(childName)).getChild().findByName(String.valueOf(grandChildName));
        if(isoField != null)
            isoField.setValue(bitData);
    }

    /**
     * 设置域，三级域，通过域名
     */
    public void setGrandchildStringByKey(String fieldName,String childName,String grandChildName,String bitData) throws ConfigException, UnsupportedEncodingException {
        if(this.bitTable == null)
            throw new ConfigException("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.", 0);
        // A missing parent or child throws ConfigException; a missing grandchild drops bitData
        // silently.
        IsoField isoField = withGrandchildren(fieldName, childName).getChild().findByName(grandChildName);
        if(isoField != null)
            isoField.setValue(bitData);
    }

    /**
     * 设置域，一级域，字节码
     */
    public void setBytes(String fieldName,byte [] bitBytes) throws ConfigException, UnsupportedEncodingException {
        // Unlike the other setters, the name-based form here is setBytes and the number-based form
        // is setBitBytes.
        if(this.bitTable == null)
            throw new ConfigException("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.", 0);
        IsoField isoField = this.bitTable.findField(fieldName);
        if(isoField != null)
            isoField.setValue(BitDumpUtil.toHexDump(bitBytes));
    }

    /**
     * 设置域，一级域，字节码
     */
    public void setBitBytes(int fieldName,byte [] bitBytes) throws ConfigException, UnsupportedEncodingException {
        if(this.bitTable == null)
            throw new ConfigException("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.", 0);
        IsoField isoField = this.bitTable.findField(String.valueOf(fieldName));
        // Same conversion through BitDumpUtil.toHexDump, with the field found by its number's
        // decimal text.
        if(isoField != null)
            isoField.setValue(BitDumpUtil.toHexDump(bitBytes));
    }

    /**
     * 设置域，二级域，字节码
     */
    public void setChildBytes(int fieldName,int childName,byte [] bitBytes) throws ConfigException, UnsupportedEncodingException {
        if(this.bitTable == null)
            throw new ConfigException("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.", 0);
        // An unknown parent throws; an unknown child ignores the bytes.
        IsoField isoField = withChildren(String.valueOf(fieldName)).getChild().findByName(String.valueOf(childName));
        if(isoField != null)
            isoField.setValue(BitDumpUtil.toHexDump(bitBytes));
    }

    /**
     * 设置域，二级域，字节码
     */
    public void setChildBytesByKey(String fieldName,String childName,byte [] bitBytes) throws ConfigException, UnsupportedEncodingException {
        if(this.bitTable == null)
            throw new ConfigException("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.", 0);
        // Same as setChildBytes, with names instead of numbers.
        IsoField isoField = withChildren(fieldName).getChild().findByName(childName);
        if(isoField != null)
            isoField.setValue(BitDumpUtil.toHexDump(bitBytes));
    }

    /**
     * 设置域，三级域，字节码
     */
    public void setGrandchildBytes(int fieldName,int childName,int grandChildName,byte [] bitBytes) throws ConfigException, UnsupportedEncodingException {
        if(this.bitTable == null)
            throw new ConfigException("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.", 0);
        // A missing parent or child throws ConfigException; a missing grandchild ignores the
        // bytes.
        IsoField isoField = withGrandchildren(String.valueOf(fieldName), String.valueOf(childName)).getChild().findByName(String.valueOf(grandChildName));
        if(isoField != null)
            isoField.setValue(BitDumpUtil.toHexDump(bitBytes));
    }

    /**
     * 设置域，三级域，字节码
     */
    public void setGrandchildBytesByKey(String fieldName,String childName,String grandChildName,byte [] bitBytes) throws ConfigException, UnsupportedEncodingException {
        if(this.bitTable == null)
            throw new ConfigException("Failed to set the bit domain，Uninstantiated the Iso8583Manager administration class.", 0);
        // Same as setGrandchildBytes, with names instead of numbers.
        IsoField isoField = withGrandchildren(fieldName, childName).getChild().findByName(grandChildName);
        if(isoField != null)
            isoField.setValue(BitDumpUtil.toHexDump(bitBytes));
    }

    /**
     * The top-level field with that name, if it has children; otherwise "do not have child!".
     */
    private IsoField withChildren(String fieldName) throws ConfigException {
        IsoField field = this.bitTable.findField(fieldName);
        // A missing field and a field without children give the same message, so callers cannot
        // tell these two cases apart.
        if(field == null || !field.hasChild())
            throw new ConfigException("do not have child!", 0);
        return field;
    }

    /**
     * The child of that parent, if it has children; otherwise "do not have grandchild!", after the
     * parent is checked as in withChildren.
     */
    private IsoField withGrandchildren(String fieldName, String childName) throws ConfigException {
        // The parent's check and its exception come first, through withChildren.
        IsoField child = withChildren(fieldName).getChild().findByName(childName);
        // Unlike the public getters, a missing child throws here instead of giving null, because
        // the grandchild lookup needs it.
        if(child == null || !child.hasChild())
            throw new ConfigException("do not have grandchild!", 0);
        return child;
    }


}
