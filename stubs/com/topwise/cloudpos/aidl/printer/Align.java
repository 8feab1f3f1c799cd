// Stand-in for the Topwise (com.topwise.cloudpos) print template text alignment.
package com.topwise.cloudpos.aidl.printer;

public enum Align {
    LEFT, CENTER, RIGHT
}
