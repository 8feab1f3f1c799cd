/*
 * Holds a flow's definition and builds, copies and updates it. fromFlowDb parses a stored flow's
 * JSON into an ExecFlowCommandDetails and then sets the stored command id on it. merge starts from
 * a copy of the current details and overlays a newer set. While doing so it writes dk and spin to
 * SessionStore and reads them back, so the result carries the session values. copy() hands off to
 * the subclass's newCopy(), which ends in this class's copy constructor.
 */
package app.command4;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import app.command2.BaseCommand;
import app.flowdata.FlowEntity;
import app.receipt2.CommandAction;
import app.session.SessionStore;
import lombok.Getter;
import lombok.Setter;
import pos.json.FlowJsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared details for flow commands. The copy constructor gives each copy new steps, templates and
 * setVars lists, filled with copy() results, so list changes on a copy do not reach the
 * source.
 */
@Setter
@Getter
public abstract class BaseFlowCommandDetails extends BaseCommandDetails {

	@Expose
	@SerializedName("FLOW_ID")
	protected String flowId;

	@Expose
	@SerializedName("OFFLINE")
	private String offline;

	@Expose
	@SerializedName("FLOW_HASH")
	private String flowHash;

	@Expose
	@SerializedName("STEPS")
	private List<BaseCommand> steps;

	@Expose
	@SerializedName("TEMPLATES")
	private List<Template> templates;

	@Expose
	@SerializedName("SET_VARS")
	private List<CommandAction.SetVar> setVars;

	@Expose
	@SerializedName("FIRST_STEP")
	private String firstStep;

	@Expose
	@SerializedName("SPIN")
	private String spin;

	@Expose
	@SerializedName("DK")
	private String dk;

	public BaseFlowCommandDetails() {
	}

	@Override
	public BaseFlowCommandDetails copy() {
		// Callers holding the base type get a flow-typed copy; the concrete class is decided by
		// the subclass's newCopy().
		return newCopy();
	}

	public abstract BaseFlowCommandDetails newCopy();

	// Stored as "1" / "0"; null when not set.
	public Boolean getOffline() {
		return offline != null ? offline.equals("1") : null;
	}

	/**
	 * The argument is unboxed, so callers pass a non-null value, as merge does after its own null
	 * check; true stores "1" and false stores "0".
	 */
	public void setOffline(Boolean offline) {
		if (offline) {
			this.offline = "1";
		} else {
			this.offline = "0";
		}
	}

	/**
	 * Returns null for a null entity; otherwise the result is whatever FlowJsonUtils.fromJson
	 * gives for the stored JSON, and the entity's command id overrides any CMD_ID in that JSON
	 * only when parsing produced an object.
	 */
	public static BaseFlowCommandDetails fromFlowDb(FlowEntity flowDB) {
		if (flowDB == null) {
			return null;
		}
		ExecFlowCommandDetails commandDetails = FlowJsonUtils.fromJson(flowDB.getFlowJson(), ExecFlowCommandDetails.class);
		if (commandDetails != null) {
			commandDetails.setCommandId(flowDB.getCmdId());
		}
		return commandDetails;
	}

	/**
	 * The id is copied only when src has one, so a null id in src never clears the id already on
	 * dst.
	 */
	public static void applyCommandId(BaseFlowCommandDetails dst, BaseFlowCommandDetails src) {
		if (src.getCommandId() != null) {
			dst.setCommandId(src.getCommandId());
		}
	}

	// Copies details and overlays the values set in newDetails; dk and spin are kept in the session store.
	public static BaseFlowCommandDetails merge(Context context, BaseFlowCommandDetails details, BaseFlowCommandDetails newDetails) {
		// Working on a copy leaves details unchanged, but steps, templates and setVars taken from
		// newDetails are the same list objects, not copies.
		BaseFlowCommandDetails res = details.copy();
		if (newDetails.getOffline() != null) {
			res.setOffline(newDetails.getOffline());
		}
		if (newDetails.getFlowHash() != null) {
			res.setFlowHash(newDetails.getFlowHash());
		}
		if (newDetails.getCommandId() != null) {
			res.setCommandId(newDetails.getCommandId());
		}
		if (newDetails.getSteps() != null) {
			res.setSteps(newDetails.getSteps());
		}
		// Unlike the other fields, setVars is not kept from details when newDetails lacks it: a
		// null in newDetails clears the result's list.
		if (newDetails.getSetVars() != null) {
			res.setSetVars(newDetails.getSetVars());
		} else {
			res.setSetVars(null);
		}
		if (newDetails.getTemplates() != null) {
			res.setTemplates(newDetails.getTemplates());
		}
		// dk and spin are stored first and read back below, so the result always holds the session
		// value; e.g. newDetails with a null dk and a stored dk gives res the stored dk, not the
		// dk copied from details.
		if (newDetails.getDk() != null) {
			SessionStore.getInstance().setDk(context, newDetails.getDk());
		}
		if (newDetails.getSpin() != null) {
			SessionStore.getInstance().setSpin(context, newDetails.getSpin());
		}
		// firstStep always comes from newDetails, so a null there replaces the value copied from
		// details.
		res.setFirstStep(newDetails.getFirstStep());
		res.setDk(SessionStore.getInstance().getDk(context));
		res.setSpin(SessionStore.getInstance().getSpin(context));
		return res;
	}

	/**
	 * Each copy helper maps null to null and otherwise fills a fresh ArrayList with element
	 * copies, so a copy's lists and their elements are separate from the source's.
	 */
	private List<CommandAction.SetVar> copySetVars(List<CommandAction.SetVar> lst) {
		if (lst == null) {
			return null;
		}

		List<CommandAction.SetVar> res = new ArrayList<>();
		for (CommandAction.SetVar cmd : lst) {
			res.add(cmd.copy());
		}
		return res;
	}

	private List<BaseCommand> copySteps(List<BaseCommand> lst) {
		if (lst == null) {
			return null;
		}

		List<BaseCommand> res = new ArrayList<>();
		for (BaseCommand cmd : lst) {
			res.add(cmd.copy());
		}
		return res;
	}

	private List<Template> copyTemplates(List<Template> lst) {
		if (lst == null) {
			return null;
		}

		List<Template> res = new ArrayList<>();
		for (Template t : lst) {
			res.add(t.copy());
		}
		return res;
	}

	@Override
	public String toString() {
		return "BaseFlowCommandDetails(flowId=" + getFlowId() + ", offline=" + getOffline() + ", flowHash=" + getFlowHash()
				+ ", steps=" + getSteps() + ", spin=" + getSpin() + ", dk=" + getDk() + ", setVars=" + getSetVars()
				+ ", firstStep=" + getFirstStep() + ", templates=" + getTemplates() + ")";
	}

	/**
	 * The string fields are copied by reference, which is harmless because strings are immutable,
	 * while the three lists go through the copy helpers above.
	 */
	public BaseFlowCommandDetails(BaseFlowCommandDetails commandDetails) {
		super(commandDetails);
		this.flowId = commandDetails.flowId;
		this.offline = commandDetails.offline;
		this.flowHash = commandDetails.flowHash;
		this.steps = copySteps(commandDetails.steps);
		this.templates = copyTemplates(commandDetails.templates);
		this.setVars = copySetVars(commandDetails.setVars);
		this.firstStep = commandDetails.firstStep;
		this.spin = commandDetails.spin;
		this.dk = commandDetails.dk;
	}

	@Setter
	@Getter
	public static class Template {
		@Expose
		@SerializedName("TEMPLATE_ID")
		private String templateId;

		@Expose
		@SerializedName("TEMPLATE_BODY")
		private String templateBody;

		public Template() {
		}

		public Template copy() {
			return new Template(this);
		}

		@Override
		public String toString() {
			return "BaseFlowCommandDetails.Templates(templateId=" + getTemplateId() + ", templateBody=" + getTemplateBody() + ")";
		}

		private Template(Template template) {
			this.templateId = template.templateId;
			this.templateBody = template.templateBody;
		}
	}

}
