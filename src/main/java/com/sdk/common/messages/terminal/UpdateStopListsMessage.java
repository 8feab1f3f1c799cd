package com.sdk.common.messages.terminal;

import commands.StopListsCommandDetails;
import serialization.JsonField;
import serialization.JsonName;

/**
 * Carries stop-list details under the STOPLISTS key, next to the base fields.
 */
public class UpdateStopListsMessage extends TerminalMessage {
  @JsonName("STOPLISTS")
  @JsonField
  private StopListsCommandDetails stopListsCommandDetails;

  public UpdateStopListsMessage() {
  }

  public StopListsCommandDetails getStopListsCommandDetails() {
    return stopListsCommandDetails;
  }

  public TerminalMessage copy() {
    return new UpdateStopListsMessage(this);
  }

  public String toString() {
    return "UpdateStopListsMessage(stopListsCommandDetails=" + this.getStopListsCommandDetails() + ")";
  }

  /**
   * A null source leaves every field null. The details object is shared with the source, not
   * duplicated.
   */
  public UpdateStopListsMessage(UpdateStopListsMessage message) {
    super(message);
    if (message == null) {
      return;
    }
    this.stopListsCommandDetails = message.stopListsCommandDetails;
  }

  public void setStopListsCommandDetails(final StopListsCommandDetails stopListsCommandDetails) {
    this.stopListsCommandDetails = stopListsCommandDetails;
  }
}
