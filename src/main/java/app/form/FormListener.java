/*
 * Single callback through which a FormResult is passed to the implementer.
 */
package app.form;

import com.sdk.common.ui.FormResult;

public interface FormListener {
    void onFormResult(FormResult formResult);
}
