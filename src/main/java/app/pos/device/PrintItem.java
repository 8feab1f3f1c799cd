/*
 * Mutable holder for one print line or image, read by PrintContent.buildJson. Its getters replace
 * unset zero or null values with defaults, so readers should go through them rather than the
 * public fields.
 */
package app.pos.device;

/**
 * <pre>
 * <b>功能描述:</b>
 * 打印项信息类
 * 
 */
public class PrintItem
{
    /** 打印项的内容 */
    public String content;
    
    /** 打印项的字体大小 */
    public int count;
    
    /** 打印项的对齐方式 */
    public int align;
    
    /** 打印项是否加粗,true 为加粗 */
    public boolean bold;
    
    /** 打印项输出时内容的类型，可能有文本、图片、一维码、二维码等 */
    public String type = "txt";
    
    /** 打印项内容的高度 */
    public int height;
    
    /**
     * 是否加粗
     * 
     * @return
     */
    public boolean isBold()
    {
        if (!bold)
        {
            return false;
        }
        return bold;
    }
    
    /**
     * 获取要打印的信息
     * 
     * @return
     */
    public String getContent()
    {
        if (content == null)
        {
            // A null content becomes an empty string, so buildJson writes "" instead of the text
            // "null".
            return "";
        }
        return content;
    }
    
    /**
     * 获取类型
     * 
     * @return
     */
    public String getType()
    {
        
        return type;
    }
    
    /**
     * 获取图片高度
     * 
     * @return
     */
    public int getHeight()
    {
        if (height == 0)
        {
            // A height of 0 means unset and is reported as -1.
            return -1;
        }
        return height;
    }
    
    /**
     * 获取对齐方式
     * 
     * @return
     */
    public int getAlign()
    {
        if (align == 0)
        {
            return 0;
        }
        return align;
    }
    
    /**
     * 字体大小
     * 
     * @return
     */
    public int getCount()
    {
        if (count == 0)
        {
            // A font size of 0 means unset and is reported as 1, so a new item prints at size 1.
            return 1;
        }
        return count;
    }
    
    /**
     * 设置是否加粗
     * 
     * @param bold
     */
    public void setBold(boolean bold)
    {
        this.bold = bold;
    }
    
    /**
     * 设置要打印的信息
     * 
     * @param content
     */
    public void setContent(String content)
    {
        this.content = content;
    }
    
    /**
     * 设置类型
     * 
     * @param type
     */
    public void setType(String type)
    {
        
        // No check is made here; buildJson later rejects null, empty or unknown types.
        this.type = type;
    }
    
    /**
     * 设置图片高度
     * 
     * @param height
     */
    public void setHeight(int height)
    {
        
        this.height = height;
    }
    
    /**
     * 设置对齐方式
     * 
     * @param align
     */
    public void setAlign(int align)
    {
        
        this.align = align;
    }
    
    /**
     * 设置字体大小
     * 
     * @param count
     */
    public void setCount(int count)
    {
        this.count = count;
    }
}
