/*
 * Base type for terminal commands whose exposed fields map to the JSON keys MAC, CMD, FORM_ID,
 * STEP_ID, OPTIONS, ACTIONS and DETAILS. execute first records the command name in static state.
 * For Printable commands it then waits for a live Activity and runs the activityPending handshake
 * with ActivityResumable commands. It resets card reading when the previous command in the context
 * was a ReadCardCommand, delegates the real work to performCommand, and stores itself as the
 * context's last command. The copy constructor deep-copies options, actions and details, and
 * toString relies on copy to print sorted JSON without actions.
 */
package app.command2;

import android.app.Activity;

import app.command.EndTransactionCommand;
import app.command4.BaseCommandDetails;
import app.error.ErrorCode;
import app.json.commands.MapSerializer;
import app.receipt2.CommandAction;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.google.gson.reflect.TypeToken;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.commands.ReadCardCommand;
import com.sdk.common.messages.terminal.EmptyMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.google.gson.internal.LinkedTreeMap;

public abstract class BaseCommand<T_DETAILS extends BaseCommandDetails> {
    @Expose
    @SerializedName("MAC")
    public String mac;

    @Expose
    @SerializedName("CMD")
    public String command;

    /**
     * Taken from the runtime subclass and not exposed, so it never appears in toString output;
     * getCanonicalName gives null for anonymous or local subclasses.
     */
    public final String className = getClass().getCanonicalName();
    @Expose
    @SerializedName("FORM_ID")
    public String formId;

    @Expose
    @SerializedName("STEP_ID")
    public String stepId;

    @Expose
    @SerializedName("OPTIONS")
    public List<Option> options;

    @Expose
    @SerializedName("ACTIONS")
    public List<CommandAction> actions;

    @Expose
    @SerializedName("DETAILS")
    public T_DETAILS details;

    /**
     * Shared by every command in the process: a Printable command that is not ActivityResumable
     * sets it, and the next ActivityResumable Printable command consumes it once.
     */
    public static final AtomicBoolean activityPending = new AtomicBoolean(false);
    /**
     * Plain static with no synchronization, so reads from other threads may not see the latest
     * value.
     */
    public static boolean enterPinFragment = false;

    public BaseCommand() {
    }

    public static boolean isEnterPinFragment() {
        return BaseCommand.enterPinFragment;
    }

    /**
     * Static, so only the most recently started command is tracked; if performCommand throws, the
     * phase stays "BEFORE" for that name.
     */
    public static String currentName = null;
    public static String currentPhase = null;

    public static void setCurrentState(String currentName, boolean before) {
        BaseCommand.currentName = currentName;
        currentPhase = before ? "BEFORE" : "AFTER";
    }

    public static void setEnterPinFragment(boolean enterPinFragment) {
        BaseCommand.enterPinFragment = enterPinFragment;
    }

    public abstract long getDefaultTimeout();

    public static String getCurrentName() {
        return currentName;
    }

    public static String getCurrentPhase() {
        return currentPhase;
    }

    /**
     * A null source leaves every field null; details are copied only when present, through an
     * unchecked cast because the source is a raw BaseCommand.
     */
    public BaseCommand(BaseCommand command) {
        if (command != null) {
            this.mac = command.mac;
            this.command = command.command;
            this.formId = command.formId;
            this.stepId = command.stepId;
            this.options = copyOptions(command.options);
            this.actions = copyActions(command.actions);

            @SuppressWarnings("unchecked") T_DETAILS details = (T_DETAILS) command.details;
            if (details != null) {
                //noinspection unchecked
                this.details = (T_DETAILS) details.copy();
            }
        }
    }

    /**
     * Null stays null and an empty list gives a new empty list; otherwise each Option is replaced
     * by its own copy, so later edits do not reach the source command.
     */
    public final List<Option> copyOptions(List<Option> options) {
        if (options == null) {
            return null;
        }
        List<Option> copy = new ArrayList<>();
        for (Option option : options) {
            copy.add(option.copy());
        }
        return copy;
    }

    public final List<CommandAction> copyActions(List<CommandAction> actions) {
        if (actions == null) {
            return null;
        }
        List<CommandAction> copy = new ArrayList<>();
        for (CommandAction action : actions) {
            copy.add(action.copy());
        }
        return copy;
    }

    /**
     * opTimeout overrides the default when non-empty and is read as whole seconds, so "30" gives
     * 30000 ms; a value that parseLong rejects, such as "1.5" or "abc", falls back to
     * getDefaultTimeout.
     */
    public long getTimeoutMillis() {
        final long defaultTimeout = this.getDefaultTimeout();
        if (details != null && details.getOpTimeout() != null && !details.getOpTimeout()
                                                      .isEmpty()) {
            // opTimeout задаётся в секундах
            try {
                return Long.parseLong(details.getOpTimeout()) * 1000;
            } catch (Exception e) {
                return getDefaultTimeout();
            }
        }
        return defaultTimeout;
    }

    /**
     * Executes the command and prepares the response message.
     *
     * @return the response message resulting from command execution.
     */
    public TerminalMessage execute(final StateRouter globalManager, final CommandExecutorTransactionContext context) {

        // Marks the "BEFORE" phase ahead of any waiting, so observers see this command even while
        // it blocks on the activity.
        setCurrentState(getCommand(), true);

        if (this instanceof Printable) {
            // A timeout of zero is passed as null rather than 0L; getTimeoutMillis is evaluated
            // twice here.
            final Activity currentActivity = StateRouter.getInstance().getGlobalManager().getStore()
                    .waitForActivity(getTimeoutMillis() == 0 ? null : getTimeoutMillis(), TimeUnit.MILLISECONDS);

            if ((currentActivity == null) || currentActivity.isDestroyed()) {
                // An end-of-transaction command returns null instead of an error message, so
                // callers must accept a null response.
                if (this instanceof EndTransactionCommand) {
                    return null;
                }
                return createActivityNullResponse();
            }

            // команды без ActivityResumable помечают, что следующая ActivityResumable-команда должна обработать возобновление активити
            if (this instanceof ActivityResumable) {
                // An ActivityResumable command gets onActivityResumed only when an earlier
                // non-resumable Printable command left the flag set, and it clears the flag
                // afterwards.
                if (activityPending.get()) {
                    ((ActivityResumable) this).onActivityResumed();
                    activityPending.set(false);
                }
            } else {
                activityPending.set(true);
            }
        }

        TerminalMessage responseMessage;

        // Card reading is reset only on the transition away from a ReadCardCommand; consecutive
        // ReadCardCommands keep the reader state.
        if (context.getLastCommand() instanceof ReadCardCommand && !(this instanceof ReadCardCommand)) {
            ReadCardCommand.reset(globalManager);
        }

        responseMessage = performCommand(globalManager, context);

        // The "AFTER" phase is reached only when performCommand returns normally.
        setCurrentState(getCommand(), false);

        // Recorded after performing, so the next execute compares against this command in its
        // ReadCardCommand check.
        context.setLastCommand(this);

        return responseMessage;
    }

    /**
     * Builds the error reply used when no usable Activity appeared: an EmptyMessage carrying the
     * command id (when details exist), the terminal serial number and ERROR_ACTIVITY_IS_NULL.
     */
    public TerminalMessage createActivityNullResponse() {
        final TerminalMessage errorResponse = new EmptyMessage();
        if (this.details != null) {
            errorResponse.setCommandId(this.details.getCommandId());
        }
        errorResponse.setTerminalSN(AbstractTerminal.getInstance().getSN());
        errorResponse.setErrorCode(ErrorCode.CommonError.ERROR_ACTIVITY_IS_NULL.code());
        return errorResponse;
    }

    /**
     * Performs the command-specific work and returns the response message.
     */
    public abstract TerminalMessage performCommand(StateRouter globalManager, CommandExecutorTransactionContext context);

    /**
     * Constructs a deep copy of the command.
     *
     * @return a deep copy of this command.
     */
    public abstract BaseCommand copy();

    public String getCommand() {
        return command;
    }

    public T_DETAILS getDetails() {
        return details;
    }

    public String getFormId() {
        return formId;
    }

    public String getMac() {
        return mac;
    }

    public List<Option> getOptions() {
        return options;
    }

    public String getStepId() {
        return stepId;
    }

    public String getClassName() {
        return className;
    }

    public void setActions(final List<CommandAction> actions) {
        this.actions = actions;
    }

    public void setCommand(final String command) {
        this.command = command;
    }

    public void setDetails(final T_DETAILS details) {
        this.details = details;
    }

    public void setFormId(final String fromId) {
        this.formId = fromId;
    }

    public void setMac(final String mac) {
        this.mac = mac;
    }

    public void setOptions(final List<Option> options) {
        this.options = options;
    }

    public void setStepId(final String stepId) {
        this.stepId = stepId;
    }


    public List<CommandAction> getActions() {
        return actions;
    }

    @Override
    public String toString() {
        // MapSerializer handles the LinkedTreeMap values that Gson produces when parsing nested
        // JSON objects into Object.
        final GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(LinkedTreeMap.class, new MapSerializer());
        builder.excludeFieldsWithoutExposeAnnotation();
        builder.disableHtmlEscaping();
        final Gson gson = builder.create();
        // Works on a copy so that clearing actions does not alter this command.
        BaseCommand commandCopy = copy();
        commandCopy.setActions(null);
        // Serializing with the runtime class includes the subclass's exposed fields, including its
        // concrete details type.
        final String commandJson = gson.toJson(commandCopy, getClass());
        // Reparsing into a TreeMap sorts the top-level keys alphabetically; Gson reads untyped
        // numbers as Double, so a field holding 5 prints as 5.0.
        final TreeMap<String, Object> map = gson.fromJson(commandJson, new TypeToken<TreeMap<String, Object>>() {
        }.getType());
        return gson.toJson(map);
    }
}
