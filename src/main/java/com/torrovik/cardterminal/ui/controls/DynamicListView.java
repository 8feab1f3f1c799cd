/*
 * A list view built from option params. parse reads a cell layout and eight cell backgrounds
 * (single, top, middle and bottom, each with a selected variant) from XML attributes, then builds
 * a ListAdapter over the params. Item clicks and the adapter's own callbacks both become
 * FormResults for the listener set by setAction. They are sent only when the view's context is
 * exactly of class AppSettings.activityClass. onDraw requests focus on every draw.
 */
package com.torrovik.cardterminal.ui.controls;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.cashbox2.AppSettings;
import app.form.ActionAware;
import app.form.FormListener;
import app.form.OptionParser;
import app.ui.list.ListAdapter;
import app.ui.resources.ControlRegistry;

import com.sdk.common.entities.Option;
import com.sdk.common.ui.FormResult;

public class DynamicListView extends ListView implements OptionParser, ActionAware {
    protected String viewId;
    /**
     * Null until parse succeeds; handleItemClick ignores clicks until then.
     */
    private ListAdapter adapter;

    /**
     * Attribute names in ControlRegistry.ATTR_NAMESPACE_ALT. A missing attribute passes null into
     * the Backgrounds holder.
     */
    private static final String ATTR_CELL_LAYOUT = "list_cell_layout";
    private static final String ATTR_CELL_BACKGROUND_SINGLE = "list_cell_background_single";
    private static final String ATTR_CELL_BACKGROUND_SELECTED_SINGLE = "list_cell_background_selected_single";
    private static final String ATTR_CELL_BACKGROUND_TOP = "list_cell_background_top";
    private static final String ATTR_CELL_BACKGROUND_SELECTED_TOP = "list_cell_background_selected_top";
    private static final String ATTR_CELL_BACKGROUND_MIDDLE = "list_cell_background_middle";
    private static final String ATTR_CELL_BACKGROUND_SELECTED_MIDDLE = "list_cell_background_selected_middle";
    private static final String ATTR_CELL_BACKGROUND_BOTTOM = "list_cell_background_bottom";
    private static final String ATTR_CELL_BACKGROUND_SELECTED_BOTTOM = "list_cell_background_selected_bottom";

    private FormListener action;

    public DynamicListView(Context context) {
        super(context);
    }

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Called after every draw, so the list keeps taking focus back.
        requestFocus();
    }

    @Override
    public void setId(String viewId) {
        this.viewId = viewId;
    }

    @Override
    public void parse(XmlResourceParser xmlResourceParser, Option option) {
        // Without an option or its params, nothing is built: the adapter and click listener from
        // any earlier parse stay in place.
        if (option == null) {
            return;
        }

        if (option.getParams() == null) {
            return;
        }

        String cellLayout = xmlResourceParser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT,
                ATTR_CELL_LAYOUT);
        String backgroundSingle= xmlResourceParser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT,
                ATTR_CELL_BACKGROUND_SINGLE);
        String backgroundSelectedSingle= xmlResourceParser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT,
                ATTR_CELL_BACKGROUND_SELECTED_SINGLE);
        String backgroundTop= xmlResourceParser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT,
                ATTR_CELL_BACKGROUND_TOP);
        String backgroundSelectedTop= xmlResourceParser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT,
                ATTR_CELL_BACKGROUND_SELECTED_TOP);
        String backgroundMiddle= xmlResourceParser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT,
                ATTR_CELL_BACKGROUND_MIDDLE);
        String backgroundSelectedMiddle= xmlResourceParser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT,
                ATTR_CELL_BACKGROUND_SELECTED_MIDDLE);
        String backgroundBottom= xmlResourceParser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT,
                ATTR_CELL_BACKGROUND_BOTTOM);

        String backgroundSelectedBottom= xmlResourceParser.getAttributeValue(ControlRegistry.ATTR_NAMESPACE_ALT,
                ATTR_CELL_BACKGROUND_SELECTED_BOTTOM);

        // sendResult is handed to the adapter as its callback, so results from inside the cells go
        // through the same context and listener checks.
        adapter = new ListAdapter(getContext(), this::sendResult,
                new ListAdapter.ItemInfo(option.getParams(), cellLayout,
                        new ListAdapter.ItemInfo.Backgrounds(
                                backgroundSingle,
                                backgroundSelectedSingle,
                                backgroundTop,
                                backgroundSelectedTop,
                                backgroundMiddle,
                                backgroundSelectedMiddle,
                                backgroundBottom,
                                backgroundSelectedBottom
                        )));
        setAdapter(adapter);

        setOnItemClickListener(this::handleItemClick);
    }

    /**
     * Sends the param id of the clicked row, with the position plus 8000 as the code. Example:
     * position 2 sends "8002".
     */
    private void handleItemClick(AdapterView adapterView, View view, int position, long id) {
        if (adapter == null) {
            return;
        }

        Option.Params param = adapter.getParamsAt(position);

        // getClass().equals matches only that exact class, not a subclass or a wrapping context.
        if (getContext().getClass().equals(AppSettings.activityClass)) {
            if (action != null) {
                FormResult result = new FormResult(viewId, param.getParamId(), String.valueOf(position+8000));
                action.onFormResult(result);
            }
        }
    }

    /**
     * Forwards the adapter's key and value unchanged, tagged with this view's id.
     */
    private void sendResult(String key, String value) {
        if (getContext().getClass().equals(AppSettings.activityClass)) {
            if (action != null) {
                FormResult result = new FormResult(viewId, key, value);
                action.onFormResult(result);
            }
        }
    }

    @Override
    public void setAction(FormListener action) {
        // The listener is read at click time, so it can be set before or after parse.
        this.action = action;
    }
}
