package app.message;

/**
 * Encoding of a field value. The LL and LLL kinds carry a length prefix of at most two or three
 * digits, so their data is at most 99 or 999 long.
 */
public enum FieldType {
	/** 
	 * Binary data 
	 */
	BINARY, 
	
	/** 
	 * Character data 
	 */
	CHAR,
	
	/**
	 * Numeric data 
	 */
	NUMERIC, 
	
	/**
	 * Variable length data, with maximum 2 digit length indicator. 
	 */
	LLVAR,
	
	/**
	 * Variable length data, with maximum 3 digit length indicator. 
	 */
	LLLVAR,  
	
	/**
	 * Variable length numeric data, with maximum 2 digit length indicator. 
	 */
	LLVAR_NUMERIC,  
	
	/**
	 * Variable length numeric data, with maximum 3 digit length indicator. 
	 */
	LLLVAR_NUMERIC,  
	
	/**
	 * Variable length binary data, with maximum 2 digit length indicator.
	 */
	LLBINARY,  
	
	/**
	 * Variable length binary data, with maximum 3 digit length indicator.
	 */
	LLLBINARY,  
	
	/**
	 * Variable length track data, with maximum 2 digit length indicator.
	 */
	LLTRACK,
	
	/**
	 * Variable length track data, with maximum 3 digit length indicator.
	 */
	LLLTRACK,

	/**
	 * A subfield of a composite field.
	 */
	BITMAPCHILD
}
