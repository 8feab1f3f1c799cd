/*
 * Base type of all terminal messages: holds the shared Gson-exposed fields and an unexposed map of
 * set variables, and turns a message into key-sorted JSON. Serialization relies on each subclass's
 * copy returning a full duplicate of its own type.
 */
package com.sdk.common.messages.terminal;

import adapters.IntegerAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import app.receipt2.CommandAction;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base class for terminal messages.
 */
public abstract class TerminalMessage {

	@SerializedName("SN")
	@Expose
	protected String terminalSN;
	protected Map<String, String> mapSetVars = new HashMap<String, String>();
	@SerializedName("CMD_ID")
	@Expose
	protected String commandId;
	@SerializedName("ERR_CODE")
	@Expose
	protected String errorCode;
	@SerializedName("MAC")
	@Expose
	protected String MAC;

	public TerminalMessage(TerminalMessage message) {
		if (message == null) {
			return;
		}
		this.commandId= message.commandId;
		this.errorCode = message.errorCode;
		this.MAC = message.MAC;
		this.terminalSN = message.terminalSN;
	}

	/**
	 * A repeated variable name replaces the earlier value in the map.
	 */
	public void addSetVar(final CommandAction.SetVar setVar) {
		mapSetVars.put(setVar.getVar(), setVar.getValue());
	}

	/**
	 * Entries are put in list order, so the last duplicate wins; a null list throws
	 * NullPointerException from the loop.
	 */
	public void addSetVars(final List<CommandAction.SetVar> beginOfflineTexMessageSetVars) {
		for (CommandAction.SetVar var : beginOfflineTexMessageSetVars) {
			mapSetVars.put(var.getVar(), var.getValue());
		}
	}

	public abstract TerminalMessage copy();

	public String getCommandId() {
		return commandId;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getMAC() {
		return MAC;
	}

	public Map<String, String> getMapSetVars() {
		return mapSetVars;
	}

	public String getTerminalSN() {
		return terminalSN;
	}

	/**
	 * Only the exact string "0" counts as success: null, "00" or any other value reports an error.
	 */
	public boolean hasError() {
		return errorCode == null || !errorCode.equals("0");
	}

	public String messageToJson() {
		// serializes a copy with a zeroed MAC, keys sorted through a TreeMap
		TerminalMessage copy = copy();
		// Changing only the copy leaves this instance's MAC as it was.
		copy.setMAC("0000000000000000");
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(Double.class, new IntegerAdapter());
		builder.excludeFieldsWithoutExposeAnnotation();
		builder.disableHtmlEscaping();
		Gson jsonParser = builder.create();
		// Serializing with getClass() includes subclass fields; parsing back into a TreeMap orders
		// the top-level keys, and numbers read back as Double go through the registered
		// IntegerAdapter when written again.
		String result =
				jsonParser.toJson((Object) jsonParser.fromJson(jsonParser.toJsonTree(copy,
						this.getClass()), new TypeToken<TreeMap<String, Object>>() {}.getType()));
		return result;
	}

	public void setCommandId(final String commandId) {
		this.commandId = commandId;
	}

	public void setErrorCode(final String errorCode) {
		this.errorCode = errorCode;
	}

	public void setMAC(final String MAC) {
		this.MAC = MAC;
	}

	public void setMapSetVars(final Map<String, String> mapSetVars) {
		this.mapSetVars = mapSetVars;
	}

	public void setTerminalSN(final String terminalSN) {
		this.terminalSN = terminalSN;
	}

	public String toString() {
		return "Message(commandId=" + this.getCommandId() + ", errorCode=" + this.getErrorCode() + ", MAC=" + this.getMAC() + ", terminalSN=" + this.getTerminalSN() + ", mapSetVars=" + this.getMapSetVars() + ")";
	}

	public TerminalMessage() {
	}
}
