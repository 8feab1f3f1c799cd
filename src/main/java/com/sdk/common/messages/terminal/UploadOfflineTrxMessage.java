/*
 * Packs stored offline transactions into an upload message, at most eight per call. create lists
 * every record named TR_ID, starts at a given index and, for each transaction id, flattens all
 * records of that transaction into a name-to-value map.
 */
package com.sdk.common.messages.terminal;

import app.data.ObjectDatabaseHolder;
import app.logsave.LogSaveDao;
import app.receipt2.LogSaveData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadOfflineTrxMessage extends TerminalMessage {

  @SerializedName("TRANSACTIONS")
  @Expose
  private List<Map<String, String>> transactions;

  @SerializedName("FROM")
  @Expose
  private String fromIndex;

  public UploadOfflineTrxMessage() {
  }

  /**
   * fromTrxIdx must be a decimal integer or null; null starts at 0, and a non-numeric string makes
   * Integer.parseInt throw NumberFormatException. Example: with 20 TR_ID records, "0" yields
   * indices 0 to 7 and "16" yields 16 to 19, four maps. fromIndex is not set here.
   */
  public static UploadOfflineTrxMessage create(String fromTrxIdx) {
    UploadOfflineTrxMessage message = new UploadOfflineTrxMessage();
    LogSaveDao dao = ObjectDatabaseHolder.getInstance().getService().getLogSaveDao();

    List<LogSaveData> trIds = dao.findByFieldName("TR_ID");

    List<Map<String, String>> trans = new ArrayList<>();

    int i = 0;
    if (fromTrxIdx != null) {
      i = Integer.parseInt(fromTrxIdx);
    }

    // at most 8 transactions per message
    while (i < trIds.size() && trans.size() != 8) {
      String id = trIds.get(i).getTrxId();
      trans.add(toMap(dao.findByTrxId(id)));
      ++i;
    }
    message.transactions = trans;
    return message;
  }

  public List<Map<String, String>> getTransactions() {
    return transactions;
  }

  public TerminalMessage copy() {
    return new UploadOfflineTrxMessage(this);
  }

  public String toString() {
    return "UploadOfflineTrxMessage(transactions=" + this.getTransactions() + ", from="+ getFromIndex() + ")";
  }

  public UploadOfflineTrxMessage(UploadOfflineTrxMessage message) {
    super(message);
    if (message == null) {
      return;
    }
    this.transactions = message.transactions;
    this.fromIndex = message.fromIndex;
  }

  public void setFromIndex(final String from) {
    this.fromIndex = from;
  }

  public void setTransactions(final List<Map<String, String>> transactions) {
    this.transactions = transactions;
  }

  public String getFromIndex() {
    return fromIndex;
  }

  /**
   * Later records with a repeated field name overwrite earlier ones; an empty list gives an empty
   * map.
   */
  private static Map<String, String> toMap(List<LogSaveData> records) {
    Map<String, String> res = new HashMap<>();
    for (LogSaveData rec : records) {
      res.put(rec.getFieldName(), rec.getFieldValue());
    }
    return res;
  }
}
