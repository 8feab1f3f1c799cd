/*
 * Builds an offline-log upload message from the log store and the terminal's key manager: create
 * reads the batch id record, asks for the LOG key's KCV string and summarizes stored data by
 * currency. These three results are the message's own exposed fields, serialized as BATCH_ID,
 * LK_KCV and TOTALS.
 */
package com.sdk.common.messages.terminal;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.entities.CurrencyTotals;
import app.data.ObjectDatabaseHolder;
import app.logsave.LogSaveDao;
import app.receipt2.LogSaveData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UploadOfflineLogMessage extends TerminalMessage {

  @SerializedName("BATCH_ID")
  @Expose
  private String batchId;

  @SerializedName("TOTALS")
  @Expose
  private List<CurrencyTotals> totals;

  @SerializedName("LK_KCV")
  @Expose
  private String lkKcv;

  public UploadOfflineLogMessage() {
  }

  /**
   * Depends on the ObjectDatabaseHolder and AbstractTerminal singletons being reachable at call
   * time.
   */
  public static UploadOfflineLogMessage create() throws CryptoDeviceException {
    UploadOfflineLogMessage message = new UploadOfflineLogMessage();
    LogSaveDao dao = ObjectDatabaseHolder.getInstance().getService().getLogSaveDao();
    message.batchId = lookupValue(dao, "BATCH_ID");
    try {
      message.lkKcv = AbstractTerminal.getInstance().getCryptoDevice()
              .getKeyManager().getKeyKcvStr(new KeyParams(KeyType.LOG, null));
    } catch (Exception e) {
      message.lkKcv = "000000";
    }

    // Outside the try block, so anything thrown here or by the batch lookup reaches the caller.
    message.totals = dao.summarizeByCurrency();
    return message;
  }

  /**
   * Returns the value of the first record whose field name matches, or null when there is none.
   */
  private static String lookupValue(LogSaveDao dao, String nameKey) {
    LogSaveData rec = dao.findFirstByFieldName(nameKey);
    if (rec != null) {
      return rec.getFieldValue();
    } else {
      return null;
    }
  }

  public String getBatchId() {
    return batchId;
  }

  public String getLkKcv() {
    return lkKcv;
  }

  public TerminalMessage copy() {
    return new UploadOfflineLogMessage(this);
  }

  public List<CurrencyTotals> getTotals() {
    return totals;
  }

  public String toString() {
    return "UploadOfflineLogMessage(batchId=" + this.getBatchId() + ", lkKcv=" + this.getLkKcv() + ", totals=" + this.getTotals() + ")";
  }

  public UploadOfflineLogMessage(UploadOfflineLogMessage message) {
    super(message);
    if (message == null) {
      return;
    }
    this.batchId = message.batchId;
    this.lkKcv = message.lkKcv;
    this.totals = message.totals;
  }

  public void setBatchId(final String batchId) {
    this.batchId = batchId;
  }

  public void setTotals(final List<CurrencyTotals> totals) {
    this.totals = totals;
  }

  public void setLkKcv(final String lkKcv) {
    this.lkKcv = lkKcv;
  }
}
