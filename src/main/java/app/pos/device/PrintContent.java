/*
 * Turns a list of PrintItem objects into printer JSON, with one object of string-valued attributes
 * per item. buildJson checks each item's type against the four TYPE_ constants and reads the item
 * through its getters, so unset fields get their defaults. The numeric alignment is mapped to a
 * word through alignToString. Any invalid item aborts the whole build with an Exception carrying
 * ERR_TYPE_EMPTY or ERR_TYPE_RANGE.
 */
package app.pos.device;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <pre>
 * <b>功能描述:</b>
 * 打印信息类，用于相关信息的组装
 * 
 */
public class PrintContent
{
    /** 文字位置属性, 居左 */
    public static final String ALIGN_LEFT = "left";
    /** 文字位置属性, 居中 */
    public static final String ALIGN_CENTER = "center";
    /** 文字位置属性, 居右 */
    public static final String ALIGN_RIGHT = "right";
    
    /** 打印内容类型对应的属性键值 */
    public static final String KEY_CONTENT_TYPE = "content-type";
    /** 文字大小对应的属性键值 */
    public static final String KEY_SIZE = "size";
    /** 文字内容对应的属性键值 */
    public static final String KEY_CONTENT = "content";
    /** 文字位置对应的属性键值 */
    public static final String KEY_POSITION = "position";
    /** 文字粗体属性对应的属性键值 */
    public static final String KEY_BOLD = "bold";
    /** 图片高度对应的属性键值 */
    public static final String KEY_HEIGHT = "height";
    /** 最外层json的键值 */
    public static final String KEY_SPOS = "spos";
    /** 逗号分隔符 */
    public static final String SEPARATOR = ",";
    
    /** 打印内容的类型:文本格式 */
    public static final String TYPE_TEXT = "txt";
    /** 打印内容的类型:图片格式 */
    public static final String TYPE_IMAGE = "jpg";
    /** 打印内容的类型:一维码格式 */
    public static final String TYPE_BARCODE_1D = "one-dimension";
    /** 打印内容的类型:二维码格式 */
    public static final String TYPE_BARCODE_2D = "two-dimension";
    
    /** 异常信息:类型不能为空 */
    public static final String ERR_TYPE_EMPTY = "type cannot be empty";
    /** 异常信息:类型超出范围 */
    public static final String ERR_TYPE_RANGE = "type cannot exceed the prescribed scope";
    
    /**
     * Maps 1 to center and 2 to right. Zero, negative and any other value fall back to left.
     */
    public static String alignToString(int alignType)
    {
        String result = ALIGN_LEFT;
        switch (alignType)
        {
        case 1:
            result = ALIGN_CENTER;
            break;
        case 2:
            result = ALIGN_RIGHT;
            break;
        default:
            // 其它情况默认居左对齐
            result = ALIGN_LEFT;
            break;
        }
        
        return result;
    }
    
    /**
     * 把PrintItem列表转换成json字串。
     * 打印的信息被封装成为JSONObject,每个字段所有属性值都必须是字符串类型,
     * 包装格式为{"spos":[{json1},{json2}]}。
     * 
     * @param printItemList PrintItem列表
     * @return json字串
     * @throws Exception
     */
    public static String buildJson(List<PrintItem> printItemList) throws Exception
    {
        String jsonStr = null;
        
        // A null or empty list returns null rather than an empty wrapper.
        if (printItemList == null || printItemList.size() <= 0)
        {
            return jsonStr;
        }
        
        JSONObject jsonObject = null;
        // Appending this empty separator only converts each value to a String, so every attribute
        // becomes a JSON string; for example, size 2 becomes "2".
        String separator = "";
        // 中间字符串
        String tmpStr = "";
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < printItemList.size(); i++)
        {
            // 每个对象通过HashMap存储后转换成JSONObject对象
            PrintItem printItem = printItemList.get(i);
            
            // 判定type
            if (TextUtils.isEmpty(printItem.getType()))
            {
                // A null type also lands here, because TextUtils.isEmpty treats null as empty.
                throw new Exception(ERR_TYPE_EMPTY);
            }
            else if (!(printItem.getType().equals(TYPE_TEXT)
                    || printItem.getType().equals(TYPE_IMAGE)
                    || printItem.getType().equals(TYPE_BARCODE_1D) || printItem
                    .getType().equals(TYPE_BARCODE_2D)))
            {
                throw new Exception(ERR_TYPE_RANGE);
            }
            // For an item left at its defaults the values are content-type "txt", size "1",
            // content "", position "left", bold "0" and height "-1".
            HashMap<String, String> jsonMap = new HashMap<String, String>();
            jsonMap.put(KEY_CONTENT_TYPE, printItem.getType() + separator);
            jsonMap.put(KEY_SIZE, printItem.getCount() + separator);
            jsonMap.put(KEY_CONTENT, printItem.getContent() + separator);
            jsonMap.put(KEY_POSITION, alignToString(printItem.getAlign())
                    + separator);
            int isBold = (printItem.isBold() ? 1 : 0);
            jsonMap.put(KEY_BOLD, isBold + separator);
            jsonMap.put(KEY_HEIGHT, printItem.getHeight() + separator);
            // A JSONObject built from a HashMap has no fixed key order, so attribute order in the
            // output may vary.
            jsonObject = new JSONObject(jsonMap);
            // A comma goes only between objects, so the last one has none.
            if (i != (printItemList.size() - 1))
            {
                tmpStr = tmpStr + jsonObject.toString() + SEPARATOR;
            }
            else
            {
                tmpStr = tmpStr + jsonObject.toString();
            }
        }
        jsonStr = "{" + "\"" + KEY_SPOS + "\"" + ":" + "[" + tmpStr + "]" + "}";
        
        return jsonStr;
    }
}
