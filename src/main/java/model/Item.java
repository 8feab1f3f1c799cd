package model;

/**
 * Plain holder for a label, a code and a size. The fields are public, so the setters are not the
 * only way they change.
 */
public class Item
{
	public String label;
	public String code;
	public int width;
	public int height;
	
	/**
	 * Leaves label and code null and width and height 0.
	 */
	public Item() {
		super();
	}
	/**
	 * @return the label
	 */
	public String getLabel() {
	    return label;
	}
	
	/**
	 * @param height the height to set
	 */
	public void setHeight(int height) {
	    this.height = height;
	}
	
	/**
	 * @param label the label to set
	 */
	public void setLabel(String label) {
	    this.label = label;
	}
	
	/**
	 * @return the code
	 */
	public String getCode() {
	    return code;
	}
	
	/**
	 * @param width the width to set
	 */
	public void setWidth(int width) {
	    this.width = width;
	}
	
	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
	    this.code = code;
	}
	
	/**
	 * @return the height
	 */
	public int getHeight() {
	    return height;
	}
	
	/**
	 * @return the width
	 */
	public int getWidth() {
	    return width;
	}
	public Item(String label, String code, int width, int height) {
	    super();
	    this.label = label;
	    this.code = code;
	    this.width = width;
	    this.height = height;
	}
	/**
	 * Width and height keep their default of 0 with this constructor.
	 */
	public Item(String label, String code) {
	    super();
	    this.label = label;
	    this.code = code;
	}
	
	
}
