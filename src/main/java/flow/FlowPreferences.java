/*
 * Stores flow progress through SharedPrefs under the single "ENDPOINT" group: a flag for whether
 * an endpoint must be sent, the current flow id and step id, and a list of JSON-encoded variables.
 * One lazily created shared instance holds the key names. Variables are filtered when appended and
 * merged by name when read back, so storage may hold repeats that callers never see.
 */
package flow;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.receipt2.CommandAction.SetVar;

import com.google.gson.GsonBuilder;

import app.flow.FlowTokens;

import app.storage.SharedPrefs;

public class FlowPreferences {

	public static volatile FlowPreferences instance;
	public static final Object lock = new Object();

	public final String endpointGroup = "ENDPOINT";

	public final String endpointKey = "ENDPOINT_KEY";
	public final String flowIdKey = "FLOW_ID_KEY";
	public final String stepIdKey = "STEP_ID_KEY";
	public final String variablesKey = "VARIABLES_KEY";



	public FlowPreferences() {
	}

	/**
	 * Double-checked locking: the volatile read avoids the lock once the instance exists, and the
	 * second check inside the lock stops two racing threads from both constructing one.
	 */
	public static FlowPreferences getInstance() {
		var result = instance;
		if (result != null) {
			return result;
		}

		synchronized(lock) {
			if (instance == null) {
				instance = new FlowPreferences();
			}
			return instance;
		}
	}

	public boolean isNeedSendEndpoint(Context context) {
		return SharedPrefs.getInstance().getBoolean(endpointKey, context, endpointGroup);
	}

	public void saveNeedSendEndpoint(Context context, boolean needEndpoint) {
		SharedPrefs.getInstance().putBoolean(endpointKey, needEndpoint, context, endpointGroup);
	}

	public void saveFlowId(Context context, String flowId) {
		SharedPrefs.getInstance().putString(flowIdKey, flowId, context, endpointGroup);
	}

	public String getFlowId(Context context) {

		return SharedPrefs.getInstance().getString(flowIdKey, context, endpointGroup);
	}

	public void saveStepId(Context context, String stepId) {
		SharedPrefs.getInstance().putString(stepIdKey, stepId, context, endpointGroup);
	}

	public String getStepId(Context context) {
		return SharedPrefs.getInstance().getString(stepIdKey, context, endpointGroup);
	}

	/**
	 * Reads the whole stored list, adds the filtered entries and writes the list back, so earlier
	 * entries are never removed here and repeats by name pile up in storage.
	 */
	public void appendVariables(Context context, List<SetVar> setVars) {
		var stringSetVars = SharedPrefs.getInstance().getStringList(variablesKey, context, endpointGroup);

		List<String> finVariables = buildFinVariableStrings(setVars);
		stringSetVars.addAll(finVariables);

		SharedPrefs.getInstance().putStringList(variablesKey, stringSetVars, context, endpointGroup);
	}

	// Keeps only FIN_ variables, skipping RC_PAN, RC_EXP_DATE and values rejected by FlowTokens
	public final List<String> buildFinVariableStrings(List<SetVar> setVars) {
		var finVarStrings = new ArrayList<String>();

		for (var sv : setVars) {
			String value = sv.getValue();
			String varName = sv.getVar();
			if (FlowTokens.hasHashPair(value)) continue;
			if (FlowTokens.hasPercentPair(value)) continue;
			if (varName.equals("RC_PAN")) continue;
			if (varName.equals("RC_EXP_DATE")) continue;
			// Value checks run before name checks. For example, "FIN_TOTAL" with a value that
			// passes both FlowTokens tests is kept, while "TOTAL" is dropped here.
			if (!varName.startsWith("FIN_")) continue;

			// Each kept entry is stored as the JSON of a fresh SetVar built from just its name and
			// value.
			String varJson = new SetVar(varName, value).toJson();
			finVarStrings.add(varJson);
		}

		return finVarStrings;
	}

	public List<SetVar> getVariables(Context context) {
		var stringSetVars = SharedPrefs.getInstance().getStringList(variablesKey, context, endpointGroup);
		return parseVariables(stringSetVars);
	}

	// Later entries with the same variable name replace earlier ones
	public final List<SetVar> parseVariables(List<String> stringSetVars) {
		var map = new HashMap<String, String>();

		var gson = new GsonBuilder().create();

		for (String stringSetVar : stringSetVars) {
			var setVar = gson.fromJson(stringSetVar, SetVar.class);

			String varName = setVar.getVar();
			String value = setVar.getValue();

			// Put replaces any earlier value, so ["A=1", "A=2"] in that order reads back as one
			// A=2.
			map.put(varName, value);
		}

		var setVars = new ArrayList<SetVar>();

		// The list follows HashMap iteration order, not the stored order, so callers get no
		// ordering guarantee.
		for (var entry : map.entrySet()) {
			var setVar = new SetVar(entry.getKey(), entry.getValue());
			setVars.add(setVar);
		}

		return setVars;
	}

	/**
	 * Clearing the whole group drops the flag, both ids and every stored variable at once.
	 */
	public void clearEndpoint(Context context) {
		SharedPrefs.getInstance().clear(context, endpointGroup);
	}
}
