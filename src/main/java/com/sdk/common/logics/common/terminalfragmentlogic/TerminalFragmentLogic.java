/*
 * Declares the contract for the logic behind terminal form screens: showing a form plainly, with a
 * timed result, or asynchronously; refreshing a form; and storing and reading a form result. Two
 * methods are marked for EventBus delivery of exception and please-wait events.
 */
package com.sdk.common.logics.common.terminalfragmentlogic;

import com.sdk.common.entities.Option;
import com.sdk.common.processing.events.PleaseWaitEvent;
import com.sdk.common.processing.events.TerminalFragmentLogicHandleExceptionEvent;
import com.sdk.common.ui.FormResult;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;

public interface TerminalFragmentLogic {

    /**
     * Interface fields are implicitly static and final, so this one flag is shared by every
     * implementation and thread, and AtomicBoolean lets it be read and set without a lock.
     */
    AtomicBoolean SANDWICH_WAS_CLICKED = new AtomicBoolean(false);
    String ROOT_FRAGMENT = "ROOT_FRAGMENT";

    void showForm(int formId);

    FormResult showFormWithResult(int formId, List<Option> params, long timeout);

    void showFormAsync(int formId, List<Option> params);

    void refreshForm(int formId, List<Option> params);

    @Subscribe
    void handleExceptionEvent(TerminalFragmentLogicHandleExceptionEvent event);

    @Subscribe
    void showPleaseWait(PleaseWaitEvent pleaseWaitEvent);

    void setFormResult(FormResult result);

    FormResult getFormResult(FormResult initialResult);

    FormResult getFormResult();

    boolean getSandwichWasClicked();

    void setSandwichWasClicked(boolean value);

    void onClickSandwich();
}
