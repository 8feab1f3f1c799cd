/*
 * Wraps a SupplierListsCommandDetails object that Gson serializes as a nested value under
 * STOPLISTS alongside the base terminal fields.
 */
package com.sdk.common.messages.terminal;

import app.command4.SupplierListsCommandDetails;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateStopListsMessage extends TerminalMessage {
  @SerializedName("STOPLISTS")
  @Expose
  private SupplierListsCommandDetails stopListsCommandDetails;

  public UpdateStopListsMessage() {
  }

  public SupplierListsCommandDetails getStopListsCommandDetails() {
    return stopListsCommandDetails;
  }

  public TerminalMessage copy() {
    return new UpdateStopListsMessage(this);
  }

  public String toString() {
    return "UpdateStopListsMessage(stopListsCommandDetails=" + this.getStopListsCommandDetails() + ")";
  }

  /**
   * The copy receives the same details object, not a duplicate, so mutating it through either
   * message affects both; a null source leaves it null.
   */
  public UpdateStopListsMessage(UpdateStopListsMessage message) {
    super(message);
    if (message == null) {
      return;
    }
    this.stopListsCommandDetails = message.stopListsCommandDetails;
  }

  public void setStopListsCommandDetails(final SupplierListsCommandDetails stopListsCommandDetails) {
    this.stopListsCommandDetails = stopListsCommandDetails;
  }
}
