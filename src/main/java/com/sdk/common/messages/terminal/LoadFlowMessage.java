/*
 * Holds a flow id and hash, serialized through Gson as FLOW_ID and FLOW_HASH, on top of whatever
 * FlowMessage contributes.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Message for loading a flow, identified by its id and hash.
 */
public class LoadFlowMessage extends FlowMessage {

  @Expose
  @SerializedName("FLOW_ID")
  private String flowId;

  @Expose
  @SerializedName("FLOW_HASH")
  private String flowHash;

  public LoadFlowMessage() {
  }

  public void setFlowHash(final String flowHash) {
    this.flowHash = flowHash;
  }

  public String getFlowHash() {
    return flowHash;
  }

  public String getFlowId() {
    return flowId;
  }

  /**
   * Returning the exact subtype lets the base class's serializer see these two fields.
   */
  public TerminalMessage copy() {
    return new LoadFlowMessage(this);
  }

  public String toString() {
    return "LoadFlowMessage(flowId=" + this.getFlowId() + ", flowHash=" + this.getFlowHash() + ")";
  }

  /**
   * Has no null check, so passing null throws once message.flowId is read.
   */
  public LoadFlowMessage(LoadFlowMessage message) {
    super(message);
    this.flowId = message.flowId;
    this.flowHash = message.flowHash;
  }

  public void setFlowId(final String flowId) {
    this.flowId = flowId;
  }
}
