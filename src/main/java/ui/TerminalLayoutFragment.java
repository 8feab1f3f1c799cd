/*
 * Shows one terminal screen whose layout is chosen by a string id, binds each recognised control
 * in that layout to shared callbacks, and turns user input into a FormResult handed to the
 * TerminalFragmentLogic reached through StateRouter. newInstance stores the id and new Option
 * objects in the arguments, onCreate reads them back (or from saved state), indexes the options by
 * control id and picks a LayoutMode, onCreateView inflates the layout, and onViewCreated walks the
 * same layout XML to map resource ids to views. When the layout id equals the online PIN entry
 * handler's pin screen id, the fragment also gives that handler its pin-pad callback, echo and
 * entered views and named buttons, and removes the callback in onDestroyView. Hardware keys reach
 * handleKeyDown and are turned into synthetic D-pad and Enter events according to LayoutMode.
 */
package ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import app.command2.BaseCommand;
import app.error.ErrorCode;
import app.form.ActionAware;
import app.form.FlashListener;
import app.form.FormField;
import app.form.OptionParser;
import app.log.Logger;
import app.ui.resources.ControlRegistry;
import app.ui.resources.ResourceLoader;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.PinPadCallback;
import com.torrovik.cardterminal.ui.controls.ActionbarMenuButton;
import com.torrovik.cardterminal.ui.controls.DynamicEditableTextView;
import com.torrovik.cardterminal.ui.controls.DynamicEditableTextViewWithKeyboard;
import com.torrovik.cardterminal.ui.controls.DynamicEditableTextViewWithKeyboardForAmount;
import com.torrovik.cardterminal.ui.controls.DynamicEditableTextViewWithKeyboardForPan;
import com.torrovik.cardterminal.ui.controls.DynamicalEditText;
import com.torrovik.cardterminal.ui.controls.PinpadBackDynamicButton;
import com.torrovik.cardterminal.ui.controls.PinpadBaseButton;
import com.torrovik.cardterminal.ui.controls.PinpadBaseImageButton;
import com.torrovik.cardterminal.ui.controls.PinpadCancelDynamicButton;
import com.torrovik.cardterminal.ui.controls.PinpadNumericDynamicButton;
import com.torrovik.cardterminal.ui.controls.PinpadSuccessDynamicButton;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.ui.FormResult;
import com.sdk.common.utils.FormatAmount;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import res.R;
import ui.resources.ResourceManager;
import util.Equality;

/**
 * Holds per-screen state that later callbacks read: the views found while binding, and the last
 * bound control of each input kind.
 */
public class TerminalLayoutFragment extends Fragment {

    /**
     * Tag passed to Logger by every log call in this fragment.
     */
    public static final String LOG_TAG = "com.sdk.common.ui.fragment.a";

    /**
     * The same two keys are used for the arguments bundle and for saved instance state, so
     * onCreate can read either source the same way.
     */
    public static final String LAYOUT_ID_KEY = "CURRENT_LAYOUT_ID";

    public static final String LAYOUT_OPTIONS_KEY = "CURRENT_LAYOUT_OPTIONS";

    /**
     * A FormResult carrying this error code toggles the flash view in handleFormResult instead of
     * being forwarded.
     */
    public static final String FLASH_ERROR_CODE = "555";

    /**
     * Obtained in onCreate and used twice: once to inflate the layout and once more to read its
     * XML in bindControls.
     */
    public Resources layoutResources;
    public String layoutId;
    /**
     * Built as "layout_" plus the id, so id "150" gives "layout_150"; it stays null when no layout
     * id was supplied.
     */
    public String layoutName;
    public List<Option> layoutOptions;
    /**
     * Only options whose getParams is non-null get an entry here, each holding newly built Params
     * objects.
     */
    public HashMap<String, List<Option.Params>> paramsById;
    /**
     * Keyed by control id; bindControls looks options up here with the resource name after its
     * prefix is stripped.
     */
    public HashMap<String, Option> optionsById;
    /**
     * Filled in bindControls together with idsByView, giving a two-way mapping between control ids
     * and views.
     */
    public HashMap<String, View> viewsById = new HashMap<>();
    /**
     * Supplies the control id written into each FormResult built from a field's value.
     */
    public HashMap<View, String> idsByView = new HashMap<>();
    /**
     * Holds every bound control, not only input fields; clickActionbarMenu and findTaggedView scan
     * it in the set's iteration order.
     */
    public HashSet<View> inputViews = new HashSet<>();
    /**
     * The last bound DynamicEditableTextView; the numeric and image button callbacks and
     * handleFormResult all act on it.
     */
    public DynamicEditableTextView primaryInput;
    public DynamicEditableTextViewWithKeyboardForAmount amountInput;
    public DynamicEditableTextViewWithKeyboardForPan panInput;
    public DynamicEditableTextViewWithKeyboard keyboardInput;
    /**
     * The last bound DynamicalEditText; handleFormResult uses it only when primaryInput is null.
     */
    public DynamicalEditText secondaryInput;
    /**
     * The last bound FlashListener; flash results are ignored while it is null.
     */
    public FlashListener flashView;

    /**
     * Chosen in onCreate from the numeric layout id and consulted only by handleKeyDown.
     */
    public LayoutMode layoutMode = LayoutMode.DEFAULT;

    /**
     * Builds a new Option from each entry into a fresh ArrayList, because putParcelableArrayList
     * needs an ArrayList; a null option list becomes an empty list rather than null.
     */
    public static TerminalLayoutFragment newInstance(String layoutId, List<Option> layoutOptions) {
        TerminalLayoutFragment fragment = new TerminalLayoutFragment();

        ArrayList<Option> paramOptions = new ArrayList<>();
        if (layoutOptions != null) {
            for (Option option : layoutOptions) {
                paramOptions.add(new Option(option));
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString(LAYOUT_ID_KEY, layoutId);
        bundle.putParcelableArrayList(LAYOUT_OPTIONS_KEY, paramOptions);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments, so after recreation the values written
        // by onSaveInstanceState are used.
        if (savedInstanceState != null) {
            this.layoutId = savedInstanceState.getString(LAYOUT_ID_KEY);
            this.layoutOptions = savedInstanceState.getParcelableArrayList(LAYOUT_OPTIONS_KEY);
        } else {
            if (getArguments() != null) {
                layoutId = getArguments().getString(LAYOUT_ID_KEY);
                layoutOptions = getArguments().getParcelableArrayList(LAYOUT_OPTIONS_KEY);
            }
        }

        // Both maps are rebuilt on every onCreate from whatever option list was restored.
        paramsById = new HashMap<>();
        optionsById = new HashMap<>();

        if (layoutOptions != null) {
            for (Option o : layoutOptions) {
                List<Option.Params> currentParams = new ArrayList<>();
                // An option with null params is skipped here but still goes into optionsById
                // below.
                if (o.getParams() != null) {
                    for (Option.Params p : o.getParams()) {
                        currentParams.add(new Option.Params(p));
                    }
                    paramsById.put(o.getControlId(), currentParams);
                }

                // If two options share a control id, the later one overwrites the earlier one.
                optionsById.put(o.getControlId(), new Option(o));
            }
        }

        // When the id is null, layoutName stays null and the fragment reports ERROR_NO_SUPPORT
        // instead of choosing a mode.
        if (layoutId != null) {
            layoutName = "layout_" + layoutId;
            layoutResources = ResourceManager.getInstance(getContext()).getResources(ResourceManager.ResourceType.LAYOUT);
            Logger.getInstance().debug(LOG_TAG, layoutName);

            try {
                // For example, "188" selects STANDBY and "42" selects DEFAULT; a non-numeric id
                // such as "abc" throws, is logged, and also ends in DEFAULT.
                switch (Integer.parseInt(layoutId)) {
                    case 188:
                        layoutMode = LayoutMode.STANDBY;
                        break;

                    case 150:
                        layoutMode = LayoutMode.TRANSACTION_SELECT;
                        break;

                    case 105:
                        layoutMode = LayoutMode.CONFIRM_CANCEL;
                        break;

                    default:
                        layoutMode = LayoutMode.DEFAULT;
                        break;
                }
            } catch (NumberFormatException nbex) {
                Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(nbex));
                layoutMode = LayoutMode.DEFAULT;
            }

            // The flag is true only for ids "147" and "149"; it is written each time a screen with
            // an id is created, so a later screen sets it back to false.
            BaseCommand.setEnterPinFragment(
                    layoutId.equals(String.valueOf(147)) ||
                            layoutId.equals(String.valueOf(149))
            );

        } else {
            // With no layout to show, the logic receives an empty id and value with
            // ERROR_NO_SUPPORT.
            getFragmentLogic().setFormResult(
                    new FormResult(
                            "",
                            "",
                            ErrorCode.CommonError.ERROR_NO_SUPPORT.code()
                    )
            );
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                   @Nullable Bundle savedInstanceState) {
        // Any exception from inflation or from the PIN handler lookup is logged and reported as
        // ERROR_NO_SUPPORT, and null is returned so no view is shown.
        try {

            View view = inflateLayout(layoutName);
            if (view != null) {
                // The pin screen id is converted to text before comparing; for example, screen id
                // 149 matches layoutId "149", and only then does the handler get this fragment's
                // pinPadCallback.
                if (layoutId.equals(String.valueOf(AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().getPinScreenId()))) {
                    AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().setPinPadCallback(pinPadCallback);
                }
            } else {
                // A null result from inflation means the layout could not be resolved, and it is
                // reported as unsupported.
                getFragmentLogic().setFormResult(
                        new FormResult(
                                "",
                                "",
                                ErrorCode.CommonError.ERROR_NO_SUPPORT.code()
                        )
                );
            }

            return view;
        } catch (Exception ex) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(ex));
            getFragmentLogic().setFormResult(
                    new FormResult(
                            "",
                            "",
                            ErrorCode.CommonError.ERROR_NO_SUPPORT.code()
                    )
            );
            return null;
        }
    }

    /**
     * Resolves the layout by name within layoutResources under the fixed package name, inflating
     * it with the current activity.
     */
    public final View inflateLayout(String layoutName) {
        return ResourceLoader.inflateLayoutByName(
                layoutResources,
                layoutName,
                "com.torrovik.cardterminal",
                getActivity()
        );
    }

    /**
     * The root is registered as the PIN entered view before binding, and bindControls then
     * registers the echo view when it meets the text field; both steps depend on layoutName set in
     * onCreate.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        registerPinEnteredView(view);
        bindControls(view, layoutName);
    }

    /**
     * Called from bindControls for each DynamicEditableTextView; it does nothing unless this is
     * the PIN screen.
     */
    private void registerEchoView(View view) {
        // Register echo view during onViewCreated
        if (view != null && String.valueOf(AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().getPinScreenId()).equals(layoutId)) {
            AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().getPinPadViewConfigurator().setPinEchoView(view);
        }
    }

    /**
     * Hands the whole root view to the PIN view configurator, but only on the PIN screen.
     */
    private void registerPinEnteredView(View view) {
        if (view != null && String.valueOf(AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().getPinScreenId()).equals(layoutId)) {
            AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().getPinPadViewConfigurator().setPinEnteredView(view);
        }
    }

    /**
     * Clicks the first ActionbarMenuButton found among the bound controls; nothing happens before
     * the view exists or when none is bound.
     */
    private void clickActionbarMenu() {
        if (getView() != null) {
            for (View view : inputViews) {
                if (view instanceof ActionbarMenuButton) {
                    view.performClick();
                    return;
                }
            }
        }
    }

    /**
     * Returns null for an unknown id or before bindControls has run.
     */
    public View getViewById(String id) {
        return viewsById.get(id);
    }

    /**
     * Makes a second pass over the layout XML that was inflated: for each start tag naming a class
     * in KNOWN_VIEW_CLASSES and carrying an id, it finds the matching view in root, records it in
     * the maps and wires it by type.
     */
    public final void bindControls(View root, String layoutName) {
        int layoutResourceId = layoutResources.getIdentifier(layoutName, "layout", "com.torrovik.cardterminal");
        XmlResourceParser parser = layoutResources.getXml(layoutResourceId);

        // Starting at -1, which is neither START_TAG nor END_DOCUMENT, makes the first pass skip
        // straight to parser.next().
        int eventType = -1;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String parserName = parser.getName();
                boolean isKnown = parserName != null && ControlRegistry.KNOWN_VIEW_CLASSES.contains(parserName);

                if (isKnown) {
                    // The id attribute is read as reference text such as "@123"; removing "@"
                    // leaves 123 for parseInt.
                    String rawId = parser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE, "id");
                    if (rawId != null) {
                        int resourceId = Integer.parseInt(rawId.replace("@", ""));
                        if (resourceId > 0) {
                            // A full name ending in the id/control_ prefix, such as one ending in
                            // "id/control_total", is cut down to "total", the key used by
                            // optionsById and in FormResults.
                            String resourceName = layoutResources.getResourceName(resourceId);

                            if (resourceName != null)
                                resourceName = resourceName.replace("com.torrovik.cardterminal:id/control_", "");

                            // The view may be null if root does not contain this id; it is still
                            // recorded in the maps and the set.
                            View control = root.findViewById(resourceId);

                            Option option = optionsById.get(resourceName);
                            viewsById.put(resourceName, control);
                            idsByView.put(control, resourceName);
                            inputViews.add(control);

                            // The parser is still positioned on this control's start tag, so the
                            // control reads its own attributes along with its Option, which may be
                            // null.
                            if (control instanceof OptionParser) {
                                OptionParser optionParser = (OptionParser) control;
                                optionParser.setId(resourceName);
                                optionParser.parse(parser, option);
                            }

                            // A pinpad_dot button is shown with the locale's decimal separator
                            // only when the text field is in MANUAL_DOT mode, so that field must
                            // come before the dot button in the layout.
                            if (control instanceof PinpadBaseButton) {
                                if (resourceName != null && resourceName.contains("pinpad_dot") &&
                                        primaryInput.getAmountMode() == DynamicEditableTextView.AmountMode.MANUAL_DOT) {
                                    control.setVisibility(View.VISIBLE);
                                    ((PinpadBaseButton) control).setText(String.valueOf(FormatAmount.GetDecimalAmountSeparator(getContext())));
                                }

                                // Every PinpadBaseButton gets numericButtonCallback, whether or
                                // not it is a numeric key.
                                setupNumericButton((PinpadBaseButton) control);
                            }

                            if (control instanceof PinpadBaseImageButton)
                                setupImageButton((PinpadBaseImageButton) control);

                            // These are separate ifs, so a control that is an instance of several
                            // of these types is wired by each matching block in order. The amount
                            // field's own OK submits its value unmasked, and its other keys do
                            // nothing.
                            if (control instanceof DynamicEditableTextViewWithKeyboardForAmount) {
                                amountInput = (DynamicEditableTextViewWithKeyboardForAmount) control;
                                amountInput.setCallback(new PinpadBaseImageButton.ButtonListener() {
                                    @Override
                                    public void onDigitPressed(String key) {
                                    }

                                    @Override
                                    public void onOkPressed() {
                                        String id = idsByView.get(amountInput);
                                        String value = amountInput.getData();

                                        // A null, empty or invalid value sends nothing, and the
                                        // screen stays open.
                                        if (value != null && value.length() > 0 && amountInput.isValid())
                                            getFragmentLogic().setFormResult(new FormResult(id, value, ErrorCode.CommonError.ERROR_OK.code(), false));
                                    }

                                    @Override
                                    public void onBackPressed() {
                                    }

                                    @Override
                                    public void onClearPressed() {
                                    }

                                    @Override
                                    public void onCancelPressed() {
                                    }
                                });
                            }

                            // Same pattern for the keyboard field: OK submits its value with the
                            // mask off.
                            if (control instanceof DynamicEditableTextViewWithKeyboard) {
                                keyboardInput = (DynamicEditableTextViewWithKeyboard) control;
                                keyboardInput.setCallback(new PinpadBaseImageButton.ButtonListener() {
                                    @Override
                                    public void onDigitPressed(String key) {
                                    }

                                    @Override
                                    public void onOkPressed() {
                                        String id = idsByView.get(keyboardInput);
                                        String value = keyboardInput.getData();

                                        if (value != null && value.length() > 0 && keyboardInput.isValid())
                                            getFragmentLogic().setFormResult(new FormResult(id, value, ErrorCode.CommonError.ERROR_OK.code(), false));
                                    }

                                    @Override
                                    public void onBackPressed() {
                                    }

                                    @Override
                                    public void onClearPressed() {
                                    }

                                    @Override
                                    public void onCancelPressed() {
                                    }
                                });
                            }

                            // Same pattern for the card-number field: only OK with a non-empty
                            // valid value produces a result.
                            if (control instanceof DynamicEditableTextViewWithKeyboardForPan) {
                                panInput = (DynamicEditableTextViewWithKeyboardForPan) control;
                                panInput.setCallback(new PinpadBaseImageButton.ButtonListener() {
                                    @Override
                                    public void onDigitPressed(String key) {
                                    }

                                    @Override
                                    public void onOkPressed() {
                                        String id = idsByView.get(panInput);
                                        String value = panInput.getData();

                                        if (value != null && value.length() > 0 && panInput.isValid())
                                            getFragmentLogic().setFormResult(new FormResult(id, value, ErrorCode.CommonError.ERROR_OK.code(), false));
                                    }

                                    @Override
                                    public void onBackPressed() {
                                    }

                                    @Override
                                    public void onClearPressed() {
                                    }

                                    @Override
                                    public void onCancelPressed() {
                                    }
                                });
                            }

                            // On the PIN screen, this field also becomes the echo view for the PIN
                            // handler.
                            if (control instanceof DynamicEditableTextView) {
                                primaryInput = (DynamicEditableTextView) control;
                                registerEchoView(control);
                            }

                            if (control instanceof DynamicalEditText)
                                secondaryInput = (DynamicalEditText) control;

                            // Actions raised by such controls go through handleFormResult, which
                            // decides what to forward.
                            if (control instanceof ActionAware) {
                                ActionAware aware = (ActionAware) control;
                                aware.setAction(this::handleFormResult);
                            }

                            if (control instanceof FlashListener) {
                                flashView = (FlashListener) control;
                            }
                        }
                    }
                }
            }

            // A failure from next is printed and the loop tries to read the next event.
            try {
                eventType = parser.next();
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
        }
        // Closed once END_DOCUMENT has been reached.
        parser.close();
    }

    /**
     * Called by the online PIN entry handler; each handler posts to the main looper because it
     * changes a view. The digit itself is never passed in, so onNumPressed adds a space, and the
     * field grows by one symbol per key without holding the digit.
     */
    public PinPadCallback pinPadCallback = new PinPadCallback() {
        @Override
        public void onNumPressed() {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(() -> {

                if (primaryInput != null && primaryInput.getMode() == FormField.InputType.PIN) {
                    primaryInput.inputSymbol(" ");
                }
            });
        }

        // OK and cancel need no view change on this side.
        @Override
        public void onOkPressed() {

        }

        // Empties the field, but only while it is in PIN mode.
        @Override
        public void onClearPressed() {
            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(() -> {
                if (primaryInput != null && primaryInput.getMode() == FormField.InputType.PIN) {
                    primaryInput.clear();
                }
            });

        }

        // Removes one placeholder symbol when the handler reports a back key in PIN mode.
        @Override
        public void onBackPressed() {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                if (primaryInput != null && primaryInput.getMode() == FormField.InputType.PIN) {
                    primaryInput.deleteLast();
                }
            });
        }

        @Override
        public void onCancelPressed() {

        }
    };

    /**
     * Shared by all PinpadBaseButton controls and drives primaryInput directly.
     */
    public PinpadBaseButton.ButtonListener numericButtonCallback = new PinpadBaseButton.ButtonListener() {
        @Override
        public void onDigitPressed(String key) {
            // A key label such as "7" is appended to the field; with no field bound, the key does
            // nothing.
            if (primaryInput != null) {

                primaryInput.inputSymbol(key);
            }
        }

        // The result carries the field's isSecure flag as its mask; an empty or invalid value
        // sends nothing.
        @Override
        public void onOkPressed() {
            if (primaryInput != null) {
                String id = idsByView.get(primaryInput);
                String value = primaryInput.getData();
                boolean useMask = primaryInput.isSecure();

                if (value != null && value.length() > 0 && primaryInput.isValid())
                    getFragmentLogic().setFormResult(new FormResult(id, value, ErrorCode.CommonError.ERROR_OK.code(), useMask));
            }
        }

        // For example, data "12" becomes "1"; empty data in PIN mode reports ERROR_USER_CANCELLED,
        // and empty data in other modes does nothing. Null data falls through to deleteLast.
        @Override
        public void onBackPressed() {
            if (primaryInput != null) {
                if (primaryInput.getData() != null && primaryInput.getData().isEmpty()) {
                    /* For PIN input - exit */
                    if (primaryInput.getMode() == FormField.InputType.PIN)
                        getFragmentLogic().setFormResult(
                                new FormResult(
                                        "",
                                        "",
                                        ErrorCode.CommonError.ERROR_USER_CANCELLED.code()
                                )
                        );
                } else {
                    /* For PIN and Non-PIN - delete symbol */
                    primaryInput.deleteLast();
                }
            }
        }

        @Override
        public void onClearPressed() {
            if (primaryInput != null) {
                primaryInput.clear();
            }
        }

        // Reports ERROR_USER_CANCELLED with an empty id and value, whatever the field holds and
        // even if no field is bound.
        @Override
        public void onCancelPressed() {
            getFragmentLogic().setFormResult(
                    new FormResult(
                            "",
                            "",
                            ErrorCode.CommonError.ERROR_USER_CANCELLED.code()
                    )
            );
        }
    };

    /**
     * Used by all PinpadBaseImageButton controls and behaves the same as numericButtonCallback for
     * every key.
     */
    public PinpadBaseImageButton.ButtonListener imageButtonCallback = new PinpadBaseImageButton.ButtonListener() {
        @Override
        public void onDigitPressed(String key) {
            if (primaryInput != null) {

                primaryInput.inputSymbol(key);
            }
        }

        @Override
        public void onOkPressed() {
            if (primaryInput != null) {
                String id = idsByView.get(primaryInput);
                String value = primaryInput.getData();
                boolean useMask = primaryInput.isSecure();

                if (value != null && value.length() > 0 && primaryInput.isValid())
                    getFragmentLogic().setFormResult(new FormResult(id, value, ErrorCode.CommonError.ERROR_OK.code(), useMask));
            }
        }

        @Override
        public void onBackPressed() {
            if (primaryInput != null) {
                if (primaryInput.getData() != null && primaryInput.getData().isEmpty()) {
                    /* For PIN input - exit */
                    if (primaryInput.getMode() == FormField.InputType.PIN)
                        getFragmentLogic().setFormResult(
                                new FormResult(
                                        "",
                                        "",
                                        ErrorCode.CommonError.ERROR_USER_CANCELLED.code()
                                )
                        );
                } else {
                    /* For PIN and Non-PIN - delete symbol */
                    primaryInput.deleteLast();
                }
            }
        }

        @Override
        public void onClearPressed() {
            if (primaryInput != null) {
                primaryInput.clear();
            }
        }

        @Override
        public void onCancelPressed() {
            getFragmentLogic().setFormResult(
                    new FormResult(
                            "",
                            "",
                            ErrorCode.CommonError.ERROR_USER_CANCELLED.code()
                    )
            );
        }

    };

    /**
     * Only a PinpadNumericDynamicButton yields a label, taken from its text; the PIN handler
     * registration is deferred to the button's layout listener, and other buttons are not
     * registered.
     */
    public final void setupNumericButton(PinpadBaseButton control) {
        control.setCallback(numericButtonCallback);

        String label = null;

        if (control instanceof PinpadNumericDynamicButton)
            label = ((PinpadNumericDynamicButton) control).getText().toString();

        if (label != null) {
            String finalLabel = label;
            control.setLayoutListener(() -> {
                addButton(finalLabel, control);
            });
        }
    }

    /**
     * Back, cancel and success buttons are registered under the names "back", "cancel" and
     * "enter"; other image buttons get the callback but no registration.
     */
    public final void setupImageButton(PinpadBaseImageButton control) {
        control.setCallback(imageButtonCallback);

        String label = null;

        if (control instanceof PinpadBackDynamicButton) {
            label = "back";
        } else if (control instanceof PinpadCancelDynamicButton) {
            label = "cancel";
        } else if (control instanceof PinpadSuccessDynamicButton) {
            label = "enter";
        }

        if (label != null) {
            String finalLabel = label;
            control.setLayoutListener(() -> {
                addImageButton(finalLabel, control);
            });
        }
    }

    /**
     * Hands the button to the PIN handler under its name only on the PIN screen; on any other
     * screen the call does nothing.
     */
    public final void addButton(String name, PinpadBaseButton button) {
        if (layoutId.equals(String.valueOf(AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().getPinScreenId()))) {
            AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().addPinPadButton(name, button);
        }
    }

    public final void addImageButton(String name, PinpadBaseImageButton button) {
        if (layoutId.equals(String.valueOf(AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().getPinScreenId()))) {
            AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().addPinPadButton(name, button);
        }
    }

    /**
     * Enter is always consumed, and it clicks the view tagged as the enter button if there is one.
     * In STANDBY every other key triggers back navigation; only TRANSACTION_SELECT handles
     * particular keys, and all remaining cases return false.
     */
    public boolean handleKeyDown(int keyCode) {
        // Handle Enter key (ENTER) by force
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            View view = findTaggedView();
            if (view != null) {
                view.performClick();
            }
            return true;
        }

        switch (layoutMode) {
            case STANDBY:
                requireActivity().onBackPressed();
                return true; // Event have been handled

            case TRANSACTION_SELECT:
                // KEYCODE_1..KEYCODE_9 map to row indexes 0..8. For example, key 3 gives row = 2:
                // focus goes to the top, then down two rows to the third item, and then Enter
                // selects it. KEYCODE_0 is not handled.
                if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9) {
                    int row = keyCode - KeyEvent.KEYCODE_1;
                    focusRow(row);
                    sendEnterKey();
                    return true; // Event have been handled
                } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                    // DEL clicks the action bar menu button and then sends Enter, which acts on
                    // whatever then has focus.
                    clickActionbarMenu();
                    sendEnterKey();
                    return true; // Event have been handled
                }
                break;
            case CONFIRM_CANCEL:
                break;
            case DEFAULT:
                break;
        }
        return false; // Event have not handled
    }

    /**
     * Compares each view's tag with the enter_button_tag string and returns the first match in set
     * order, or null before the view exists.
     */
    public final View findTaggedView() {
        if (getView() != null) {
            for (View view : inputViews) {
                if (view != null && view.getTag() != null && view.getTag().equals(requireContext().getString(R.string.enter_button_tag))) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Focus first goes back to the top, so row 0 needs no down presses and row 4 needs four.
     */
    public final void focusRow(int row) {
        moveUpFocus();
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN);

        // Move row number of rows down
        for (int j = 0; j < row; j++) {
            requireActivity().dispatchKeyEvent(downEvent);
            requireActivity().dispatchKeyEvent(upEvent);
        }
    }

    /**
     * Each press is a down event followed by an up event; the top is reached only when focus
     * starts at most 20 rows below it.
     */
    public final void moveUpFocus() {
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);

        // Move 20 rows up
        for (int j = 0; j < 20; j++) {
            requireActivity().dispatchKeyEvent(downEvent);
            requireActivity().dispatchKeyEvent(upEvent);
        }
    }

    /**
     * Dispatched through the activity as a full down-and-up pair, so it acts like a real key
     * press.
     */
    public final void sendEnterKey() {
        KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);

        requireActivity().dispatchKeyEvent(downEvent);
        requireActivity().dispatchKeyEvent(upEvent);
    }

    /**
     * Decides what an action from an ActionAware control forwards: null cancels, a flash code
     * toggles the flash, GO_TO_MENU passes on only the error code, and otherwise a bound input
     * field's value takes precedence.
     */
    public final void handleFormResult(FormResult formResult) {
        // A null result is treated as the user cancelling.
        if (formResult == null) {
            getFragmentLogic().setFormResult(
                    new FormResult(
                            "",
                            "",
                            ErrorCode.CommonError.ERROR_USER_CANCELLED.code()
                    )
            );
            return;
        }

        // Flash handling
        if (Equality.areEqual(formResult.getErrorCode(), FLASH_ERROR_CODE) && flashView != null) {
            if (Equality.areEqual(formResult.getErrorCode(), FLASH_ERROR_CODE) && flashView != null) {
                if (Equality.areEqual(formResult.getValue(), "true")) {
                    flashView.onFlashOn();
                } else {
                    flashView.onFlashOff();
                }

                // Occurance of this condition means, that we have nothing to do with received data
                return;
            }
        }

        // Only the action's error code is forwarded; the id and value are blanked.
        if (formResult.getIdControl().equals("GO_TO_MENU")) {
            getFragmentLogic().setFormResult(
                    new FormResult(
                            "",
                            "",
                            formResult.getErrorCode()
                    )
            );
            return;
        }


        // The field's id and value replace the action's, but the action's error code is kept.
        // Unlike the OK keys, an empty value passes here if isValid accepts it.
        if (primaryInput != null) {

            String value = primaryInput.getData();

            if (value != null && primaryInput.isValid()) {
                getFragmentLogic().setFormResult(
                        new FormResult(
                                idsByView.get(primaryInput),
                                value,
                                formResult.getErrorCode(),
                                primaryInput.isSecure()
                        )
                );

            } else if (formResult.isCanIgnoreValidation()) {
                // An invalid field blocks the action unless the action says validation may be
                // skipped, in which case a copy of the action is sent unchanged.
                getFragmentLogic().setFormResult(formResult.copy());
            }

        } else if (secondaryInput != null) {
            String value = secondaryInput.getData();

            if (value != null && secondaryInput.isValid()) {
                getFragmentLogic().setFormResult(
                        new FormResult(
                                idsByView.get(secondaryInput),
                                value,
                                formResult.getErrorCode(),
                                secondaryInput.isSecure()
                        )
                );
            } else if (formResult.isCanIgnoreValidation()) {
                getFragmentLogic().setFormResult(formResult.copy());
            }

        } else {
            // With no input field bound, the action is forwarded as a copy.
            getFragmentLogic().setFormResult(formResult.copy());
        }
    }

    /**
     * Looked up through the StateRouter singleton on every call rather than kept in a field.
     */
    public final TerminalFragmentLogic getFragmentLogic() {
        return StateRouter.getInstance().getPaymentLogic().getTerminalFragmentLogic();
    }

    /**
     * Writes the same keys that onCreate reads, so the screen can be rebuilt with its id and
     * options.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString(LAYOUT_ID_KEY, layoutId);
        outState.putParcelableArrayList(LAYOUT_OPTIONS_KEY, (ArrayList) layoutOptions);
    }

    @Override
    public void onStop() {
        // The keyboard is hidden before the fragment stops, while the activity's focused window
        // can still be reached.
        hideKeyboard();
        super.onStop();
    }

    /**
     * On the PIN screen the handler's callback is cleared, so it no longer calls into this
     * fragment's views.
     */
    @Override
    public void onDestroyView() {
        if (("" + AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().getPinScreenId()).equals(layoutId)) {
            AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().setPinPadCallback(null);
        }
        super.onDestroyView();
    }

    /**
     * Acts only when some view in the activity has focus, since that view's window token is
     * needed.
     */
    public final void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (getActivity().getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Set from the layout id in onCreate: 188 gives STANDBY, 150 gives TRANSACTION_SELECT, 105
     * gives CONFIRM_CANCEL, and any other id gives DEFAULT.
     */
    public enum LayoutMode {
        STANDBY,
        TRANSACTION_SELECT,
        CONFIRM_CANCEL,
        DEFAULT
    }
}
