package app.pos.device;

public class StringPairSorter
{
    public String[] keys;
    public String[] values;

    public StringPairSorter() {
        this.keys = null;
        this.values = null;
    }
    
    // Swaps entries i and j (keys and values) when key i compares greater on their common prefix,
    // or when the keys agree on it and key i is longer.
    public final void swapIfGreater(final int i, final int j) {
        String tmpKey = this.keys[i];
        String tmpValue = this.values[i];
        
        int minLength;
        if (this.keys[i].length() < this.keys[j].length()) {
            minLength = this.keys[i].length();
        } else {
            minLength = this.keys[j].length();
        }
        
        int k = 0;
        while (k < minLength) {
            if (this.keys[i].charAt(k) > this.keys[j].charAt(k)) {
                this.keys[i] = this.keys[j];
                this.keys[j] = tmpKey;
                this.values[i] = this.values[j];
                this.values[j] = tmpValue;
                return;
            }
            if (this.keys[i].charAt(k) < this.keys[j].charAt(k)) {
                return;
            }
            ++k;
        }
        if (this.keys[i].length() > this.keys[j].length()) {
            this.keys[i] = this.keys[j];
            this.keys[j] = tmpKey;
            this.values[i] = this.values[j];
            this.values[j] = tmpValue;
        }
    }
    
    public String[] getKeys() {
        return this.keys;
    }
    
    public String[] getValues() {
        return this.values;
    }
    
    public void sort(final String[] keys, final String[] values) {
        this.keys = keys;
        this.values = values;
        
        int i = 0;
        while (i < this.keys.length - 1) {
            int j = i + 1;
            while (j < this.keys.length) {
                this.swapIfGreater(i, j);
                ++j;
            }
            ++i;
        }
    }
    
    public StringPairSorter(final String[] keys, final String[] values) {
        this.keys = keys;
        this.values = values;
        
        int i = 0;
        while (i < this.keys.length - 1) {
            int j = i + 1;
            while (j < this.keys.length) {
                this.swapIfGreater(i, j);
                ++j;
            }
            ++i;
        }
    }
}
