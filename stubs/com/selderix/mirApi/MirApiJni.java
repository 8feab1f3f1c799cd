// Stand-in for com.selderix.mirApi.MirApiJni, the JNI entry of the MIR contactless kernel.
package com.selderix.mirApi;

public class MirApiJni {
}
