/*
 * Reads and writes Android system properties by loading android.os.SystemProperties through
 * reflection and calling its static get, getBoolean, getInt, getLong and set methods. Each getter
 * falls back to the caller's default, or "" for getStringProperty, when the class, method or call
 * fails. An IllegalArgumentException thrown directly by Method.invoke is rethrown instead. The
 * getters use the Context only to supply a class loader.
 */
package app.qrcode;

import android.content.Context;

import java.lang.reflect.Method;


public class SystemPropertyAccess {

	
public static Boolean getBooleanProperty(Context context, String name, boolean defaultValue) throws IllegalArgumentException {
		try{
			
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");

            Class[] paramTypes= new Class[2];
            paramTypes[0]= String.class;
            paramTypes[1] = boolean.class;
            Method getBoolean = SystemProperties.getMethod("getBoolean", paramTypes);

            Object[] params = new Object[2];
            // A null name makes new String throw NullPointerException, which the general handler
            // turns into defaultValue.
            params[0] = new String(name);
            params[1] = new Boolean(defaultValue);
            // The method is static, so invoke ignores the SystemProperties target passed. An
            // exception thrown inside the property call arrives as InvocationTargetException and
            // is caught by the general handler, which returns defaultValue instead of rethrowing.
            return  (Boolean)getBoolean.invoke(SystemProperties,params);
		}catch(IllegalArgumentException iaex){
			// Only an IllegalArgumentException from reflection itself reaches this catch, for
			// example when the argument types do not fit the method found.
			throw iaex;
		}catch(Exception ex){
			return defaultValue;
		}
	
	}
	
	public static Integer getIntProperty(Context context, String name, int defaultValue) throws IllegalArgumentException {
		try{
		          ClassLoader cl = context.getClassLoader();
		            Class SystemProperties = cl.loadClass("android.os.SystemProperties");

		            Class[] paramTypes= new Class[2];
		            paramTypes[0]= String.class;
		            paramTypes[1] = int.class;
		            // Looks up getInt(String, int). The primitive int.class is needed because
		            // getMethod does not match Integer.class against an int parameter.
		            Method getBoolean = SystemProperties.getMethod("getInt", paramTypes);

		            Object[] params = new Object[2];
		            params[0] = new String(name);
		            params[1] = new Integer(defaultValue);
		            return  (Integer)getBoolean.invoke(SystemProperties,params);
		}catch(IllegalArgumentException iaex){
			throw iaex;
		}catch(Exception ex){
			return defaultValue;
		}		
	}
	
	public static Long getLongProperty(Context context, String name, long defaultValue) throws IllegalArgumentException {
		try{
		          ClassLoader cl = context.getClassLoader();
		            Class SystemProperties = cl.loadClass("android.os.SystemProperties");

		            Class[] paramTypes= new Class[2];
		            paramTypes[0]= String.class;
		            paramTypes[1] = long.class;
		            Method getBoolean = SystemProperties.getMethod("getLong", paramTypes);

		            Object[] params = new Object[2];
		            params[0] = new String(name);
		            params[1] = new Long(defaultValue);
		            return  (Long)getBoolean.invoke(SystemProperties,params);
		}catch(IllegalArgumentException iaex){
			throw iaex;
		}catch(Exception ex){
			return defaultValue;
		}	
		
	}
	
	public static String getStringProperty(Context context, String name) throws IllegalArgumentException{
		
		
		try{
		          ClassLoader cl = context.getClassLoader();
		            Class SystemProperties = cl.loadClass("android.os.SystemProperties");

		            Class[] paramTypes= new Class[1];
		            paramTypes[0]= String.class;
		            Method getBoolean = SystemProperties.getMethod("get", paramTypes);

		            Object[] params = new Object[1];
		            params[0] = new String(name);
		            return  (String)getBoolean.invoke(SystemProperties,params);
		}catch(IllegalArgumentException iaex){
			throw iaex;
		}catch(Exception ex){
			// Failures other than IllegalArgumentException return the empty string, since this
			// getter has no caller default.
			return "";
		}	
		
		
	}

	
	public static String getStringPropertyOrDefault(Context context, String name, String defaultValue) throws IllegalArgumentException{
		
		try{
		          ClassLoader cl = context.getClassLoader();
		            Class SystemProperties = cl.loadClass("android.os.SystemProperties");

		            Class[] paramTypes= new Class[2];
		            paramTypes[0]= String.class;
		            paramTypes[1]= String.class;
		            Method getBoolean = SystemProperties.getMethod("get", paramTypes);

		            Object[] params = new Object[2];
		            params[0] = new String(name);
		            // A null defaultValue makes new String throw NullPointerException, so the
		            // catch returns that same null.
		            params[1] = new String(defaultValue);
		            return  (String)getBoolean.invoke(SystemProperties,params);
		}catch(IllegalArgumentException iaex){
			throw iaex;
		}catch(Exception ex){
			return defaultValue;
		}	
		
		
	}
	
	
	
	public static void setStringProperty(Context context, String name, String value) throws IllegalArgumentException{
		try{

          Object object = context.getClassLoader();
            // Unlike the getters, this loads the class with Class.forName rather than through the
            // Context's class loader.
            Class c = Class.forName("android.os.SystemProperties");
       
		            Class[] paramTypes= new Class[2];
		            paramTypes[0]= String.class;
		            paramTypes[1]= String.class;
		            Method set = c.getMethod("set", paramTypes);

		            Object[] params = new Object[2];
		            params[0] = new String(name);
		            params[1] = new String(value);
		             // Failures other than IllegalArgumentException are ignored, so the caller
		             // gets no sign that the property was not written.
		             set.invoke(c,params);
		}catch(IllegalArgumentException iaex){
			throw iaex;
		}catch(Exception ex){
		}	
		
		
	}

}
