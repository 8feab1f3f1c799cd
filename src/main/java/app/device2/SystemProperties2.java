/*
 * Reads Android system properties by reflection on android.os.SystemProperties, calling its get,
 * getBoolean or getInt by name with a key and a default. Each method repeats the same steps: load
 * the class, choose a receiver by SDK level, look up the method by exact parameter types, then
 * invoke it. Any reflection failure is printed and replaced by a fallback result: null for the two
 * string readers, false for getBoolean and 0 for getInt.
 */
package app.device2;

import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemProperties2 {
  public static String getString(String key) {
    try {
      Class clazz = Class.forName("android.os.SystemProperties");
      Class[] paramTypes = new Class[]{String.class, String.class};
      Object receiver;
      Object[] args;
      // Below Android P the call goes through an instance made with the class's public no-argument
      // constructor. From P on, the Class object is passed instead, which Method.invoke ignores
      // when the target method is static. Both branches pass the same arguments.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        Constructor constructor = clazz.getConstructor();
        args = new Object[]{key, null};
        receiver = constructor.newInstance();
      } else {
        args = new Object[]{key, null};
        receiver = clazz;
      }

      // The lookup uses the exact parameter types (String, String), so this finds the two-argument
      // overload of get.
      Method method = clazz.getMethod("get", paramTypes);
      return (String)method.invoke(receiver, args);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      return null;
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
      return null;
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      return null;
    } catch (InvocationTargetException e) {
      e.printStackTrace();
      return null;
    } catch (InstantiationException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Unlike getString, def is passed as the fallback for an unset key. A reflection failure still
   * gives null, not def.
   */
  public static String getStringWithDefault(String key, String def) {
    try {
      Class clazz = Class.forName("android.os.SystemProperties");
      Class[] paramTypes = new Class[]{String.class, String.class};
      Object receiver;
      Object[] args;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        Constructor constructor = clazz.getConstructor();
        args = new Object[]{key, def};
        receiver = constructor.newInstance();
      } else {
        args = new Object[]{key, def};
        receiver = clazz;
      }

      Method method = clazz.getMethod("get", paramTypes);
      return (String)method.invoke(receiver, args);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
      return null;
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      return null;
    } catch (InvocationTargetException e) {
      e.printStackTrace();
      return null;
    } catch (InstantiationException e) {
      e.printStackTrace();
      return null;
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      return null;
    }
  }

  public static boolean getBoolean(String key) {
    try {
      Class clazz = Class.forName("android.os.SystemProperties");
      // Boolean.TYPE selects the getBoolean(String, boolean) overload; reflection unboxes the
      // Boolean.FALSE default to match it, so a missing key reads as false.
      Class[] paramTypes = new Class[]{String.class, Boolean.TYPE};
      Object receiver;
      Object[] args;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        Constructor constructor = clazz.getConstructor();
        args = new Object[]{key, Boolean.FALSE};
        receiver = constructor.newInstance();
      } else {
        args = new Object[]{key, Boolean.FALSE};
        receiver = clazz;
      }

      Method method = clazz.getMethod("getBoolean", paramTypes);
      return (Boolean)method.invoke(receiver, args);
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      return false;
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
      return false;
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      return false;
    } catch (InvocationTargetException e) {
      e.printStackTrace();
      return false;
    } catch (InstantiationException e) {
      e.printStackTrace();
      return false;
    }
  }

  public static int getInt(String key) {
    // The boxed 0 matches Integer.TYPE during reflective invocation and serves as the default for
    // an unset key.
    Integer defaultValue = 0;

    try {
      Class clazz = Class.forName("android.os.SystemProperties");
      Class[] paramTypes = new Class[]{String.class, Integer.TYPE};
      Object receiver;
      Object[] args;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
        Constructor constructor = clazz.getConstructor();
        args = new Object[]{key, defaultValue};
        receiver = constructor.newInstance();
      } else {
        args = new Object[]{key, defaultValue};
        receiver = clazz;
      }

      Method method = clazz.getMethod("getInt", paramTypes);
      return ((Integer)method.invoke(receiver, args)).intValue();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
      return 0;
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
      return 0;
    } catch (IllegalAccessException e) {
      e.printStackTrace();
      return 0;
    } catch (InvocationTargetException e) {
      e.printStackTrace();
      return 0;
    } catch (InstantiationException e) {
      e.printStackTrace();
      return 0;
    }
  }
}
