/*
 * Carries one string, serialized as KCV_KLK, on top of the base terminal fields; copy and the copy
 * constructor carry it across.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Message for loading the KLK.
 */
public class LoadKLKMessage extends TerminalMessage {

  @SerializedName("KCV_KLK")
  @Expose
  private String klkKcv;

  public LoadKLKMessage() {
  }

  public String getKlkKcv() {
    return klkKcv;
  }

  public TerminalMessage copy() {
    return new LoadKLKMessage(this);
  }

  public String toString() {
    return "LoadKLKMessage(klkKCV=" + this.getKlkKcv() + ")";
  }

  /**
   * A null source yields an instance with every field left null instead of an exception.
   */
  public LoadKLKMessage(LoadKLKMessage message) {
    super(message);
    if (message == null) {
      return;
    }
    this.klkKcv = message.klkKcv;
  }

  public void setKlkKcv(final String klkKCV) {
    this.klkKcv = klkKCV;
  }
}
