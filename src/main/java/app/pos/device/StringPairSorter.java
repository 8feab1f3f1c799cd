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
    // or when the keys agree on it and key i is longer (String.compareTo order).
    public final void swapIfGreater(final int i, final int j) {
        String tmpKey = this.keys[i];
        String tmpValue = this.values[i];
        
        if (this.keys[i].compareTo(this.keys[j]) > 0) {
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
