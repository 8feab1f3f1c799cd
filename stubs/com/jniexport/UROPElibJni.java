// Stand-in for com.jniexport.UROPElibJni, the JNI entry of the i9000s contact EMV L2 kernel (libUROPElib).
package com.jniexport;

public class UROPElibJni {
}
