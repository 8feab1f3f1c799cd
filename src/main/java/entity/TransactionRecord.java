package entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of the local transaction table: column name to value, in column order.
 */
public class TransactionRecord {

    public final Map<String, String> values = new LinkedHashMap<>();

    public String get(String column) {
        return values.get(column);
    }

    public void put(String column, String value) {
        values.put(column, value);
    }

    @Override
    public String toString() {
        return "TransactionRecord" + values;
    }
}
