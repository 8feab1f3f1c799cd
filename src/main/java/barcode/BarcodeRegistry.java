/*
 * Keeps BarcodeElement instances in one static list shared by all callers; items are appended in
 * order and read back by zero-based index.
 */
package barcode;

import java.util.ArrayList;

public class BarcodeRegistry
{
    public static ArrayList<BarcodeElement> items = new ArrayList<>();

    /**
     * Returns the count after the add, which is the item's one-based position; for example, the
     * first add returns 1, and getItem(0) returns that item.
     */
    public static int addItem(BarcodeElement item)
    {
        items.add(item);
        return items.size();
    }

    public static void clearItems()
    {
        items.clear();
    }

    public static BarcodeElement getItem(int index)
    {
        if (items.size() == 0)
        {
            return null;
        }

        // Converts the index to a one-based length for the bounds check; with 2 items, index 2
        // gives 3, which is greater than 2, so the method returns null instead of throwing.
        int length = index + 1;

        if (length > items.size())
        {
            return null;
        }

        return items.get(index);
    }

    public static int getCount()
    {
        return items.size();
    }

    public static boolean isEmpty()
    {
        return items.size() == 0;
    }
}
