/*
 * Stores transaction records as numbered String extras, with the count kept separately under
 * record_num. putRecord does not update the count, so callers set it with setRecordNum.
 */
package app.payment;

import android.content.Intent;

/**
 * 交易记录
 */
public class RecordData extends IntentWrapper {
    public static final String RECORD_KEY = "record";
    public static final String RECORD_NUM_KEY = "record_num";

    public RecordData() {
        super(new Intent());
    }

    public RecordData putRecord(int index, String record) {
        // Each key is the prefix plus the index; for example, index 3 gives record3.
        intent.putExtra(RECORD_KEY + index, record);
        return this;
    }

    public String getRecord(int index) {
        return intent.getStringExtra(RECORD_KEY + index);
    }

    // 将记录中的描述文字替换为代码或字段名
    public String getNormalizedRecord(int index) {
        // Needs a record at this index, because a missing one returns null and the first replace
        // then throws NullPointerException. The replacements run in order on literal,
        // case-sensitive text. Cash back must come before Cash; otherwise "Cash back" would become
        // "1 back" instead of "9".
        return intent
                .getStringExtra(RECORD_KEY + index)
                .replace("Merchandise", "0")
                .replace("Cash back", "9")
                .replace("Cash", "1")
                .replace("Specify an account circle", "60")
                .replace("The account is not specified", "62")
                .replace("Circle of cash deposit", "62")
                .replace("Preauthorization", "62")
                .replace("Query", "62")
                .replace("交易日期","date")
                .replace("交易时间","time")
                .replace("授权金额","authamount")
                .replace("其他金额","otheramount")
                .replace("终端国家代码","countrycode")
                .replace("交易货币代码","currencycode")
                .replace("商户名称","merchantname")
                .replace("交易类型","transtype")
                .replace("应用交易计数器","atc");
    }

    public int getRecordNum() {
        return intent.getIntExtra(RECORD_NUM_KEY, 0);
    }

    public RecordData setRecordNum(int recordNum) {
        intent.putExtra(RECORD_NUM_KEY, recordNum);
        return this;
    }

    public RecordData(Intent intent) {
        super(intent);
    }
}
