/*
 * Shows terminal forms as fragments through the activity tracker and lets a calling thread block
 * until a form result arrives. showFormAndWait clears the shared result, arms a one-count latch,
 * shows the form and waits up to a timeout. setFormResult stores the result under resultLock and
 * counts the latch down, which releases the waiter. currentFragment remembers the last requested
 * form id and options, so a repeated request can be skipped or passed on as a reload. Exception
 * events from the event bus become a two-option error form shown through the same blocking path.
 */
package app.terminal3;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.Translator;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.ResultCallback;
import com.sdk.common.logics.common.staterouter.LogicStateQuery;
import com.sdk.common.logics.common.staterouter.StateRouterException;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.processing.events.TerminalFragmentLogicHandleExceptionEvent;
import com.sdk.common.processing.events.PleaseWaitEvent;
import com.sdk.common.processing.exceptions.ProcessingException;
import com.sdk.common.ui.FormResult;

import app.error.CodedException;
import app.error.ErrorCode;
import app.log.Logger;

import ui.TerminalLayoutFragment;

import ui.activity.ActivityTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import sdk.errorcodes.NetworkError;

import keystore.CadException;

import exceptions.ConnectionException;
import connectivity.ConnectionFailureException;

import jnetwork.JNetworkException;

public class TerminalFormLogic implements TerminalFragmentLogic
{
    public final String logTag;

    /**
     * showForm and showFormWithResult show a form only when this reports payment logic;
     * showFormAsync and refreshForm do not check it.
     */
    public final LogicStateQuery activeState;
    public final ActivityTracker activityManager;
    /**
     * Receives onSuccess when the sandwich button cancels the operation.
     */
    public final ResultCallback stateRouter;

    /**
     * Last requested form id and options, which isCurrentFormSame and the reload flags compare
     * against.
     */
    public CurrentFragment currentFragment;
    /**
     * May be read and written from different threads, so every access goes through resultLock.
     */
    public FormResult formResult;
    public final Object resultLock;
    /**
     * A new latch is armed for each form shown by showFormAsync or showFormAndWait. It is volatile
     * so setFormResult sees the latch the waiting thread armed.
     */
    public volatile CountDownLatch latch;

    /**
     * Created lazily by getInstance with double-checked locking; volatile keeps other threads from
     * seeing a half-built instance.
     */
    public static volatile TerminalFormLogic instance;
    public static final Object instanceLock = new Object();

    /**
     * The arguments are used only by the call that creates the instance; later calls ignore them
     * and return the existing one.
     */
    public static TerminalFormLogic getInstance(final ResultCallback resultCallback,
                                                final LogicStateQuery currentState,
                                                final ActivityTracker activityManager)
    {
        if (instance == null)
        {
            synchronized (instanceLock)
            {
                if (instance == null)
                {
                    instance = new TerminalFormLogic(resultCallback, currentState, activityManager);
                }
            }
        }

        return instance;
    }

    public TerminalFormLogic(final ResultCallback stateRouter,
                             final LogicStateQuery activeState,
                             final ActivityTracker activityManager)
    {
        this.logTag = TerminalFormLogic.class.getCanonicalName();
        this.resultLock = new Object();

        this.formResult = null;
        // Id -1 with null options, so no real form id counts as the current form at first.
        this.currentFragment = new CurrentFragment(-1, null);

        // Initialize state router
        this.stateRouter = stateRouter;

        // Initialize active state query object
        this.activeState = activeState;

        // Initialize activity manager
        this.activityManager = activityManager;

        // Registers for the @Subscribe methods. The check avoids a second registration of the same
        // object, which makes EventBus register throw.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Each exception family is checked independently, so an exception matching several checks
     * shows several error forms in turn. Under payment logic each one blocks up to 10000 ms. An
     * exception matching none is only logged.
     */
    @Override
    @Subscribe
    public void handleExceptionEvent(final TerminalFragmentLogicHandleExceptionEvent event)
    {
        final CodedException exception = event.getException();

        Logger.getInstance().error(this.logTag, "Handle exception: " + Log.getStackTraceString(exception));
        // These four types share the network error form, built from the error code or, for HTTP
        // errors, from the message.
        if (exception instanceof JNetworkException ||
            exception instanceof ConnectionException ||
            exception instanceof CryptoDeviceException ||
            exception instanceof ConnectionFailureException )
        {
            showNetworkError(exception);
        }

        if (exception instanceof ProcessingException)
        {
            showFlowError((ProcessingException)exception);
        }

        if (exception instanceof CadException)
        {
            showOnboardingError((CadException)exception);
        }

        if (exception instanceof StateRouterException)
        {
            showStateRouterError((StateRouterException)exception);
        }
    }

    @Subscribe
    @Override
    public void showPleaseWait(final PleaseWaitEvent event)
    {
        // Posted to the main looper because a default-mode subscriber runs on the posting thread,
        // and showForm changes fragments.
        new Handler(Looper.getMainLooper()).post(() -> showForm(104));
    }

    @Override
    public void showForm(int idFragment)
    {
        // Options are null here. A current form with the same id but non-empty options therefore
        // fails to match, and the form is shown again with reload set.
        if (this.activeState.isPaymentLogic() && !isCurrentFormSame(idFragment, null))
        {
            // Computed before currentFragment is replaced, otherwise it would always be true.
            boolean reload = this.currentFragment.getFragmentId() == idFragment;

            // Save current form parameters
            this.currentFragment = new CurrentFragment(idFragment, null);

            // Creating the layout
            Fragment fragmentLayout = TerminalLayoutFragment.newInstance(String.valueOf(idFragment), null);

            // Show the form
            this.activityManager.detachFragment(fragmentLayout, reload);
        }
    }

    /**
     * Does not wait and does not check payment logic. It clears the stored result and arms a fresh
     * latch, so a later setFormResult still has a latch to count down.
     */
    @Override
    public void showFormAsync(int idFragment, List<Option> options)
    {
        // Do not show the same form twice.
        if (isCurrentFormSame(idFragment, options))
        {
            return;
        }

        // Creating the layout
        Fragment fragmentLayout = TerminalLayoutFragment.newInstance(String.valueOf(idFragment), options);

        // Must be read before currentFragment is overwritten below, or reload would always be
        // true.
        boolean reload = this.currentFragment.getFragmentId() == idFragment;

        // Save current form parameters
        this.currentFragment = new CurrentFragment(idFragment, options);

        // Clear Form result parameter
        synchronized (this.resultLock)
        {
            this.formResult = null;
        }

        // Save current form parameters
        this.currentFragment = new CurrentFragment(idFragment, options);

        // Show the form
        this.activityManager.detachFragment(fragmentLayout, reload);

        // Lock
        this.latch = new CountDownLatch(1);
    }

    @Override
    public FormResult showFormWithResult(int idFragment, List<Option> options, long timeout)
    {
        if (this.activeState.isPaymentLogic())
        {
            return showFormAndWait(idFragment, options, timeout);
        }
        else
        {
            // Outside payment logic nothing is shown, and the caller gets an ERROR_NO_SUPPORT
            // result at once.
            return new FormResult("","", ErrorCode.CommonError.ERROR_NO_SUPPORT.code());
        }
    }

    // Queues the "refresh" action on the UI thread.
    @Override
    public void refreshForm(final int idFragment, final List<Option> optionsList)
    {
        final Fragment fragmentLayout = TerminalLayoutFragment.newInstance(String.valueOf(idFragment), optionsList);
        // Skipped when no activity is attached. A refresh always reloads and leaves
        // currentFragment and the stored result untouched.
        if (this.activityManager.getActivity() != null)
        {
            new Handler(Looper.getMainLooper()).post(() -> this.activityManager.detachFragment(fragmentLayout, true));
        }
    }

    /**
     * Blocks the calling thread for up to timeout milliseconds. The stored options are null even
     * when options are passed, so a later same-id request compares against null options.
     */
    public final FormResult showFormAndWait(int idFragment, List<Option> options, long timeout)
    {
        // Creating the layout
        Fragment fragmentLayout = TerminalLayoutFragment.newInstance(String.valueOf(idFragment), options);

        // Read before currentFragment is replaced, for the same reason as in showFormAsync.
        boolean reload = this.currentFragment.getFragmentId() == idFragment;

        // Save current form parameters
        this.currentFragment = new CurrentFragment(idFragment, null);

        // Clear Form result parameter
        synchronized (this.resultLock)
        {
            // Cleared first so a result left over from an earlier form cannot be returned for this
            // one.
            this.formResult = null;
        }

        // Lock
        this.latch = new CountDownLatch(1);

        // Show the form
        this.activityManager.detachFragment(fragmentLayout, reload);
        // The latch is armed before detachFragment, so a result delivered as soon as the form
        // appears still releases this wait.
        try
        {
            // The boolean from await is ignored; a timeout and a release are told apart below by
            // the latch count.
            this.latch.await(timeout, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e)
        {
            // Restore the interrupt status for the caller
            Thread.currentThread().interrupt();
        }

        FormResult result;
        synchronized (this.resultLock)
        {
            // The wait ended without a result being set
            if (this.formResult == null && this.latch.getCount() > 0)
            {
                // For example, if 10000 ms pass with no setFormResult, the count stays 1 and
                // FormResult(true) is returned. After setFormResult(null) the count is 0, so null
                // is returned.
                this.formResult = new FormResult(true);
            }
            result = this.formResult;
        }

        return result;
    }

    /**
     * Each show*Error method builds its options and shows form 302 with a 10000 ms wait; the
     * returned result is discarded.
     */
    public final void showFlowError(ProcessingException exception)
    {
        List<Option> errorOptions = buildExceptionOptions(exception);
        showFormWithResult(302, errorOptions, 10000);
    }

    public final void showOnboardingError(CadException exception)
    {
        List<Option> errorOptions = buildOnboardingErrorOptions(exception);
        showFormWithResult(302, errorOptions, 10000);
    }

    public final void showStateRouterError(StateRouterException exception)
    {
        List<Option> errorOptions = buildStateRouterErrorOptions(exception);
        showFormWithResult(302, errorOptions, 10000);
    }

    public final void showNetworkError(CodedException networkException)
    {
        List<Option> errorOptions = buildNetworkErrorOptions(networkException);
        showFormWithResult(302, errorOptions, 10000);
    }

    public final ArrayList<Option> buildExceptionOptions(CodedException exception)
    {
        Translator translator = Translator.getInstance();
        // The exception message is used as a translation key, and its translation replaces %1 in
        // the translated ERROR text.
        return buildErrorOptions(
                "FLOW_ERROR_TITLE",
                translator.get("ERROR").replace("%1", translator.get(exception.getMessage())));
    }

    public final ArrayList<Option> buildOnboardingErrorOptions(CadException exception)
    {
        Translator translator = Translator.getInstance();
        // Uses the error code's text, not the message, for %1.
        return buildErrorOptions(
                "ONBOARDING_ERROR_TITLE",
                translator.get("ERROR")
                    .replace("%1", exception.getErrorCode().code()));
    }

    public final List<Option> buildStateRouterErrorOptions(StateRouterException exception)
    {
        Translator translator = Translator.getInstance();
        return buildErrorOptions(
                "STATE_ROUTER_ERROR_TITLE",
                translator.get("ERROR")
                    .replace("%1", exception.getErrorCode().code()));
    }

    public final ArrayList<Option> buildNetworkErrorOptions(CodedException exception)
    {
        Translator translator = Translator.getInstance();
        // For HTTP_ERROR, %1 becomes "HTTP " plus the message, so a message of "500" gives "HTTP
        // 500". Any other code puts its code text there.
        String errorText = exception.getErrorCode() == NetworkError.HTTP_ERROR
            ?
                translator.get("ERROR")
                    .replace("%1", "HTTP " + exception.getMessage())
            :
                translator.get("ERROR")
                .replace("%1", exception.getErrorCode().code());


        return buildErrorOptions("NETWORK_NETWORK_ERROR_TITLE", errorText);
    }

    /**
     * Control 1 carries the title in param 0 and control 2 carries the error text in param 1. The
     * title is passed as a raw key, while the error text arrives already translated.
     */
    public final ArrayList<Option> buildErrorOptions(String title, String error)
    {
        // error title field
        Option errorTextOption = new Option() {{
            setControlId("1");
            setParams(new ArrayList<Option.Params>() {{
                add(new Option.Params() {{
                    setParamId("0");
                    setValue(title);
                }});
            }});
        }};

        Option errorMessageOption = new Option()
        {{
            setControlId("2");
            setParams(new ArrayList<Option.Params>()
            {{
                add(new Option.Params()
                {{
                    setParamId("1");
                    setValue(error);
                }});
            }});
        }};

        return new ArrayList<Option>()
        {{
            add(errorTextOption);
            add(errorMessageOption);
        }};
    }

    public final boolean isCurrentFormSame(int idFragment, List<Option> options)
    {
        // True only for an equal id and agreeing options.
        return this.currentFragment.getFragmentId() == idFragment && optionsMatch(options);
    }

    /**
     * Checks only that each current option has an equal one in the new list, so extra new options
     * still match. Current [a] against new [a, b] is true; current [a, b] against new [a] is
     * false. An empty current list matches anything, and null current options match only null.
     */
    public final boolean optionsMatch(List<Option> options)
    {
        List<Option> currentOptions = this.currentFragment.getOptions();
        if (currentOptions != null)
        {
            for (Option currentOption : currentOptions)
            {
                boolean found = false;
                if (options != null)
                {
                    for (Option option : options)
                    {
                        if (currentOption.equals(option))
                        {
                            found = true;
                            break;
                        }
                    }
                }
                // If any of of the current options doesnt have matching option in new options then return false
                if (!found)
                {
                    return false;
                }
            }
        }
        else if (options != null)
        {
            return false;
        }

        return true;
    }

    // **********************************************************
    // SETTERS AND GETTERS
    // **********************************************************

    @Override
    public FormResult getFormResult()
    {
        FormResult result;
        // Reads under the lock so a concurrent setFormResult is never seen half-done.
        synchronized (this.resultLock)
        {
            result = this.formResult;
        }

        return result;
    }

    @Override
    public FormResult getFormResult(FormResult newResult)
    {
        FormResult oldResult;
        // Swaps in newResult and returns a copy of the old result, or null, in one locked step.
        // Unlike setFormResult it does not release the latch.
        synchronized (this.resultLock)
        {
            oldResult = this.formResult != null ? this.formResult.copy() : null;
            this.formResult = newResult;
        }

        return oldResult;
    }

    @Override
    public void setFormResult(FormResult result)
    {
        synchronized (this.resultLock)
        {
            this.formResult = result;
        }

        // Unlock if form has a result
        if (this.latch != null)
        {
            this.latch.countDown();
        }
    }

    @Override
    public boolean getSandwichWasClicked()
    {
        return SANDWICH_WAS_CLICKED.get();
    }

    @Override
    public void setSandwichWasClicked(boolean sandwichWasClicked)
    {
        SANDWICH_WAS_CLICKED.set(sandwichWasClicked);
    }

    @Override
    public void onClickSandwich()
    {
        Logger.getInstance().debug(this.logTag, "Sandwich button clicked");

        // The cancel result is set before onSuccess, so any waiting showFormAndWait is released
        // with ERROR_USER_CANCELLED.
        setSandwichWasClicked(true);

        // Signal the state router that the user cancelled the operation
        setFormResult(new FormResult("", "", ErrorCode.CommonError.ERROR_USER_CANCELLED.code()));
        this.stateRouter.onSuccess();
    }

    // HELPER class
    public static class CurrentFragment
    {
        public int fragmentId;
        public List<Option> options;

        public CurrentFragment(final int id, final List<Option> options)
        {
            this.fragmentId = id;
            this.options = options;
        }

        public int getFragmentId()
        {
            return this.fragmentId;
        }

        public void setFragmentId(final int id)
        {
            this.fragmentId = id;
        }

        public void setOptions(final List<Option> options)
        {
            this.options = options;
        }

        public List<Option> getOptions()
        {
            return this.options;
        }

        @Override
        public String toString()
        {
            return "TerminalFragmentLogicImpl.CurrentFragment(id=" + this.getFragmentId() + ", options=" + this.getOptions() + ")";
        }
    }
}
