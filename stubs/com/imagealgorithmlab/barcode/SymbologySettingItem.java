// Stand-in for the licensed barcode decoder SDK's com.imagealgorithmlab.barcode.SymbologySettingItem: a code type the
// engine can switch on or off.
package com.imagealgorithmlab.barcode;

public class SymbologySettingItem {
    private final String name;

    public SymbologySettingItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
