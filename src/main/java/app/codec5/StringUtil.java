/*
 * Static string helpers for padding to a target length with a fill character, trimming characters,
 * taking the first line, filtering digits, hex-formatting bytes and testing for Chinese
 * characters. The padding methods add one character per loop pass. A side of 0 means left, and any
 * other value means right. The trim family and firstLine treat null as "". Most other methods call
 * methods on their argument directly, so a null argument throws.
 */
package app.codec5;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    public StringUtil() {
    }

    /**
     * The number is turned into a string first, so its sign counts toward the length.
     * padLeftInt(42,'0',5) gives "00042", and padLeftInt(-7,'0',4) gives "00-7". Values already
     * that long or longer come back unchanged.
     */
    public static String padLeftInt(int orig, char ch, int newLength)
    {
    	String origStr = String.valueOf(orig);
    	
        if( newLength > origStr.length() )
        {
            int justLen = newLength-origStr.length();
            for( int i = 0; i < justLen; i++ )
            {
            	origStr = ch+origStr;
            }		
        }		
        return origStr;
    }
    
    /**
     * For example, padIntWithSide(7,'0',3,1) gives "700", while a side of 0 gives "007".
     */
    public static String padIntWithSide(int orig, char ch, int newLength,int side )
    {
    	String origStr = String.valueOf(orig);    	
        if( newLength > origStr.length() )
        {
            int justLen = newLength-origStr.length();
            for( int i = 0; i < justLen; i++ )
            {
            	if(side==0)
            	{
            		origStr = ch+origStr;
            	}else
            	{
            		origStr = origStr+ch;
            	}
            }		
        }		
        return origStr;
    }
    
    public static String padLeft(String orig, char ch, int newLength)
    {
        String ret = orig;
        if( newLength > orig.length() )
        {
            int justLen = newLength-orig.length();
            for( int i = 0; i < justLen; i++ )
            {
                ret = ch+ret;
            }		
        }		
        return ret;
    }
    public static String padWithSide(String orig, char ch, int newLength,int side )
    {
        String ret = orig;
        if( newLength > orig.length() )
        {
            int justLen = newLength-orig.length();
            for( int i = 0; i < justLen; i++ )
            {
            	if(side==0)
            	{
            		ret = ch+ret;
            	}else
            	{
            		ret = ret+ch;
            	}
            }		
        }		
        return ret;
    }
    /**
     * When ziti is non-zero, the width counts each character in the Chinese range as 2. For "中a"
     * with a newLength of 6, the width is 3, so 3 fill characters are added. The entry check still
     * compares against the plain character count. For "中文" with a newLength of 3, it passes, the
     * width is 4, s is -1 and nothing is added.
     */
    public static String padToWidth(String orig, char ch, int newLength,int side,int ziti )
    {
//	    ziti == 0: 按字符数计算宽度
//	    ziti != 0: 中文字符按两个宽度计算
        String ret = orig;
        if( newLength > orig.length() )
        {
        	int s=0;
            int justLen = newLength - orig.length();
	        if(ziti == 0)
	        {
		        s=justLen;
	        }else
	        {
	        	 for(int m=0; m<orig.length(); m++)
	             {
	                 String a = String.valueOf(orig.charAt(m));
	                 Boolean b = containsChinese(a);
	                 if(b)
	                 {// 包含中文
	                     s = s+2;
	                 }else
	                 {//不包含中文
	                     s = s+1;
	                 }
	             }
	     	    s=newLength-s;
	        }
	        
	        
            for( int i = 0; i < s; i++ )
            {	
            	if(side==0)
            	{
            		ret = ch+ret;
            	}else
            	{
                    ret = ret+ch;
            	}
            }
        }
        return ret;
    }
    
    /**
     * True when the string holds either a backslash or a forward slash.
     */
    public static boolean hasPathSeparator(String orig)
    {
        if( orig.indexOf('\\') < 0 && orig.indexOf('/') < 0 )
        {
            return false;
        }		
        return true;
    }

	public static String toForwardSlashes(String s)
	{
		return s.replace('\\', '/');
	}

    /**
     * Returns the text before the first '\n'. A '\r' from a CRLF ending stays at the end.
     */
    public static String firstLine(String s)
    {
        String result;
        if( s != null && s.length() != 0 )
        {
            int pos = s.indexOf("\n");
            if( pos >= 0 )
            {
                result = s.substring(0, pos);
            }else
            {
                result = s;
            }
        }else
        {
            result = "";
        }
        return result;
    }

    /**
     * Cuts at the first '\n' or at x characters, whichever comes first. For "abcdef\ngh", x=3
     * gives "abc" and x=10 gives "abcdef". A non-positive x gives "".
     */
    public static String firstLineUpTo(String s, int x)
    {
        String result;
        if( s != null && s.length() != 0 && x > 0 )
        {
            int pos = s.indexOf("\n");
            if( pos < 0 )
            {
                pos = s.length();
            }
            if( x < pos )
            {
                pos = x;
            }
            result = s.substring(0, pos);
        }else
        {
            result = "";
        }
        return result;
    }

    public static  String nullString()
    {
        return (String)null;
    }

    /**
     * Keeps only the ASCII digits 0-9, so " a1-2b3 " becomes "123".
     */
    public static String extractDigits(String s)
    {
        s = s.trim();
        String newstr = "";
        if(s == null || "".equals(s) ) return newstr;      
        
        for(int i=0;i<s.length(); i++){  
            if (s.charAt(i) < '0' || s.charAt(i) > '9')  
                continue;  
            else 
                newstr = newstr + s.charAt(i);
        }  
        return newstr;
    }
    
    
    public static String byteToHex(byte byte0)
    {
        char ac[] = new char[2];
        // Masking maps negative bytes to 0..255, so (byte)-1 gives "FF". j is the high nibble and
        // i - (j << 4) the low one. For 0xA7 (167), j=10 gives 'A' and 167-160=7 gives '7'.
        int i = byte0 & 0xff;
        int j = i >> 4;
        ac[0] = Character.toUpperCase(Character.forDigit(j, 16));
        ac[1] = Character.toUpperCase(Character.forDigit(i - (j << 4), 16));
        return new String(ac);
    }

    /**
     * The byte pairs are joined without separators, so {1, -1} gives "01FF".
     */
    public static String bytesToHex(byte data[])
    {
        String result = "";
        for(int i = 0; i < data.length; i++)
        {
            result = String.valueOf(result).concat(byteToHex(data[i]));
        }

        return result.toString();
    }

    public static String bytesToHexRange(byte data[], int start, int length)
    {
        if(start < 0)
        {
            start = 0;
        }
        // length is cut to what remains after start. With 4 bytes, start 2 and length 10, it
        // becomes 2. A start past the end makes length negative, so the loop never runs and "" is
        // returned.
        if(length > data.length - start)
        {
            length = data.length - start;
        }

        String result = "";
        for(int i = start; i < start + length; i++)
        {
            result = String.valueOf(result).concat(byteToHex(data[i]));
        }

        return result.toString();
    }
    /**
     * True if any character lies in U+4E00..U+9FA5, the main CJK Unified Ideographs range. The
     * pattern is compiled again on each call.
     */
    public static boolean containsChinese(String str ){  
        String regex="[\u4e00-\u9fa5]";  
        Pattern p = Pattern.compile(regex);  
        Matcher m = p.matcher(str);  
        return m.find();  
    }
    
    
    
    /**
     * Returns 1 for the empty string or for any character outside ASCII 0-9, and 0 otherwise. So
     * "12" gives 0, and "-5" and "1.5" give 1.
     */
    public static int isNotNumeric(String str)
    {
        String tmp ="";
        if(str.equals(tmp)){
            return 1;
        }else{
            for (int i = 0; i < str.length(); i++)
            {
                if ((str.charAt(i) >= '0') && (str.charAt(i) <= '9'))
                {
                    // 是数字
                }else{
                    return 1;
                }
            }
        }
        return 0;
    }

    public static String replaceAll(String orig, String del, String rep)
    {
        String ret = orig;
        int dlen = del.length();
        // Each pass replaces the leftmost match and searches again from the start, so text formed
        // by a replacement can match again. replaceAll("aab","ab","b") gives "ab", then "b", where
        // String.replace would stop at "ab".
        do
        {
            int index = ret.indexOf(del);
            if( index >= 0 )
            {
                if( index == 0 )
                    ret = rep + ret.substring(index + dlen);
                else
                    ret = ret.substring(0, index) + rep + ret.substring(index + dlen);
            }
            else if( index < 0 )
                return ret;
        } while(true);
    }

    public static String trimOrEmpty(String str)
    {
        return str == null ? "" : str.trim();
    }	
    
	/**
	 * Strips runs of ch from both ends, so trimChar("--a-b--",'-') gives "a-b". A string made only
	 * of ch gives "".
	 */
	public static String trimChar(String str,char ch)
	{
		if(str == null)	return "";
		
		int startPos = 0,endPos = str.length();
		for(;startPos < str.length();startPos++)
		{
			if(str.charAt(startPos) != ch)
				break;
		}
		
		for(;endPos > 0;endPos--)
		{
			if(str.charAt(endPos-1) != ch)
				break;
		}
		
		if(startPos >= endPos)
		{
			return "";
		}else
		{
			return str.substring(startPos,endPos);
		}
	}	
	
	/**
	 * Strips ch from the start only, so "--a-" gives "a-".
	 */
	public static String trimLeftChar(String str,char ch)
	{
		if(str == null)	return "";
		
		int startPos = 0,endPos = str.length();
		for(;startPos < str.length();startPos++)
		{
			if(str.charAt(startPos) != ch)
				break;
		}
		
		if(startPos >= endPos)
		{
			return "";
		}else
		{
			return str.substring(startPos,endPos);
		}
	}
	
	/**
	 * Strips ch from the end only, so "-a--" gives "-a". A string made only of ch gives "".
	 */
	public static String trimRightChar(String str,char ch)
	{
		if(str == null)	return "";
		
		int startPos = 0,endPos = str.length();
		for(;endPos > 0;endPos--)
		{
			if(str.charAt(endPos-1) != ch)
				break;
		}
		
		if(endPos <= 0)
		{
			return "";
		}else
		{
			return str.substring(startPos,endPos);
		}
	}	
    
    
    /**
     * Gives the same result as trimOrEmpty for every input.
     */
    public static String trimSafe(String str)
    {
    	if(str == null || str.length() == 0) return "";
    	
    	return str.trim();
    }
}
