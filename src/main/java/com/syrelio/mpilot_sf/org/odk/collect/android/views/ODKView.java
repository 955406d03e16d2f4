/*
 * Builds one scrollable form page: a vertical LinearLayout inside this ScrollView holds an
 * optional group header, then one QuestionWidget per prompt, with a divider before each widget
 * after the first. A second pass reads each widget's bind reference and instance index and, by
 * widget type and Collect's field lookups, fills in answers or hides a widget together with the
 * view that follows it. The widgets list is the shared state: answers, binary data, focus, fling
 * checks and long-press cancelling all walk it in prompt order.
 */
package com.syrelio.mpilot_sf.org.odk.collect.android.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrelio.logging.AppLogging;
import com.syrelio.mpilot_sf.Utils.ODKFormActionsUtility;
import com.syrelio.mpilot_sf.org.odk.collect.android.application.Collect;
import com.syrelio.mpilot_sf.org.odk.collect.android.widgets.DateTimeWidget;
import com.syrelio.mpilot_sf.org.odk.collect.android.widgets.GeoPointWidget;
import com.syrelio.mpilot_sf.org.odk.collect.android.widgets.IBinaryWidget;
import com.syrelio.mpilot_sf.org.odk.collect.android.widgets.ImageWidget;
import com.syrelio.mpilot_sf.org.odk.collect.android.widgets.QuestionWidget;
import com.syrelio.mpilot_sf.org.odk.collect.android.widgets.StringWidget;
import com.syrelio.mpilot_sf.org.odk.collect.android.widgets.WidgetFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.javarosa.core.model.FormIndex;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.form.api.FormEntryCaption;
import org.javarosa.form.api.FormEntryPrompt;

/**
 * Responsible for layout and adding View's (widgets). As of now handles :
 * 1) Group Label (name > name) 2) Questions
 */

public class ODKView extends ScrollView implements View.OnLongClickListener {

    public static final String FIELD_LIST = "field-list";
    public static final String TAG = "ODKView";
    private static final String TAG_DIVIDER = "tag_divider";
    private final AppLogging appLogging = AppLogging.getInstance();
    // starter random number
    private static final int VIEW_ID = 12345;
    /**
     * Position in widgets of the ImageWidget that last received data through setBinaryData; stays
     * 0 until that happens.
     */
    private int imageWidgetIndexToFocus = 0;
    /**
     * Question widgets in the same order as the prompts, so a list position matches both the
     * prompt position and the offset used for the widget id.
     */
    private ArrayList<QuestionWidget> widgets;
    /**
     * The ScrollView's single child; its children are the header label, then widgets and dividers
     * in the order they were added.
     */
    private LinearLayout mView;
    /**
     * Shared layout params (full width, wrapped height, 5px side margins), reused for the header
     * label and every widget.
     */
    private LinearLayout.LayoutParams mLayout;
    private static final String CLASS_NAME = "CLASSNAME";

    /**
     * Creates a view given the View a prompt from a JavaRosa IFormElement.
     *
     */

    public ODKView(Context context, FormEntryPrompt[] questionPrompts, FormEntryCaption[] groups) {
        super(context);

        widgets = new ArrayList<>();
        mView = new LinearLayout(getContext());
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setGravity(Gravity.TOP);
        mLayout = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mLayout.setMargins(5, 0, 5, 0);

        // if we start with a group, put the group text on the top

        addGroupText(groups);
        // offset added to VIEW_ID to build each widget id (starts at 0)
        int idx = 0;
        // first skips the divider before the first question, so n prompts give n-1 dividers, each
        // added just before its widget.
        boolean first = true;
        for (FormEntryPrompt questionPrompt : questionPrompts) {
            // ODKView 'sees' questions and field-lists (and within
            // field-lists, 'text' fields).
            // Add a divider for all 'substantive' (non-group) elements
            if (!first) {
                // put a divider between all questions.
                View divider;
                divider = new View(getContext());
                // The tag marks dividers so they can be told apart from widgets among mView's
                // children.
                divider.setTag(TAG_DIVIDER);
                divider.setBackgroundResource(android.R.drawable.divider_horizontal_bright);
                divider.setMinimumHeight(2);
                LinearLayout.LayoutParams dividerLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT);
                dividerLayout.setMargins(0, 5, 0, 5);
                mView.addView(divider, dividerLayout);
            } else {
                first = false;
            }
            QuestionWidget qw = WidgetFactory.createWidgetFromPrompt(questionPrompt, getContext());
            // Ids count up from VIEW_ID in prompt order, e.g. the third prompt gets 12345 + 2 =
            // 12347.
            qw.setId(VIEW_ID + idx++);
            widgets.add(qw);
            if (qw instanceof ImageWidget) {
                View viewAtIndex = mView.getChildAt(mView.getChildCount());
                if (null != viewAtIndex)
                    mView.removeView(viewAtIndex);
            }
            mView.addView(qw, mLayout);
        }

        // Runs only after every widget and divider is in mView, so the sibling lookups below see
        // final child positions.
        for (QuestionWidget widget : widgets) {
            // textID stays null if the reference lookup throws, which skips all type-specific
            // handling; data stays -1 when there is no index.
            String textID = null;
            int data = -1;
            try {
                // The bind reference path is the key compared against the exact paths below and
                // passed to Collect's lookups.
                textID = widget.getPrompt().getQuestion().getBind().getReference().toString();
                Log.v(TAG, "textID = " + textID);
                Log.v(TAG, "Multiplicity - " + widget.getPrompt().getMultiplicity());
                Log.v(TAG, "isRepeat - " + widget.getPrompt().repeats());
                if (widget.getPrompt().getFormElement() != null) {
                    Log.v(TAG, "form element : deep child count - " + widget.getPrompt().getFormElement().getDeepChildCount());
                }
            } catch (Exception e) {
                // Failures are only logged, so one bad prompt does not stop the remaining widgets
                // from being processed.
                appLogging.log(ODKView.class, e);
            }
            try {
                if (widget.getPrompt().getIndex() != null) {
                    FormIndex index = widget.getPrompt().getIndex();
                    if (index != null) {
                        Log.v(TAG, "form index : depth - " + index.getDepth());
                        Log.v(TAG, "form index : element multiplicity - " + index.getElementMultiplicity());
                        Log.v(TAG, "form index : instance index - " + index.getInstanceIndex());
                        Log.v(TAG, "form index : local index - " + index.getLocalIndex());
                        // The instance index is passed with textID to Collect's hidden, read-only
                        // and prepopulated value lookups.
                        data = index.getInstanceIndex();
                    }
                }
            } catch (Exception e) {
                appLogging.log(ODKView.class, e);
            }
            // A GeoPointWidget whose reference contains "loc" is hidden; if it has no answer yet,
            // location finding starts and the widget gets a fixed four-number string as binary
            // data.
            if (widget instanceof GeoPointWidget) {
                if (textID != null) {
                    if (textID.contains("loc")) {
                        ((GeoPointWidget) widget).setVisibility(View.GONE);
                        IAnswerData age = ((GeoPointWidget) widget).getAnswer();
                        if (age == null || age.getDisplayText() == null || age
                                .getDisplayText().equals("")) {
                            ODKFormActionsUtility.startFindingLocation(getContext());
                            String binaryData = "0.0 0.0 0.0 0.0";
                            ((GeoPointWidget) widget).setBinaryData(binaryData);
                        }
                        // Finds the widget among mView's children and hides the next child, which
                        // is the divider before the following question; if the widget is the last
                        // child nothing more is hidden. E.g. children [label, A, divider, B]: A at
                        // 1 hides child 2; B at 3 gives 4 == count, so -1.
                        int childCount = mView.getChildCount();
                        int updateComplete = -1;
                        for (int i = 0; i < childCount; ++i) {
                            View child = mView.getChildAt(i);
                            if (child.equals(widget)) {
                                updateComplete = i + 1;
                                if (updateComplete == childCount) {
                                    updateComplete = -1;
                                }
                                break;
                            }
                        }
                        if (updateComplete != -1) {
                            View child = mView.getChildAt(updateComplete);
                            child.setVisibility(View.GONE);
                        }
                    }
                }
            } else if (widget instanceof StringWidget) {
                if (textID != null) {

                    // This check stands alone; the next one starts the else-if chain, so a widget
                    // matched here still goes on to the hidden, read-only and prepopulated checks.
                    if (textID.equals("/Product_Delivery_Feedback_Form/feedback_frm/product_status")) {
                        // The answer text is replaced only when Collect returns a non-null value
                        // for this exact path.
                        String productStatus = Collect.getData("/Product_Delivery_Feedback_Form/feedback_frm/product_status");
                        if (productStatus != null) {
                            ((StringWidget) widget).setAnswerText(productStatus);
                        }
                    }

                    if (textID.equals("/Trade_In_Feedback_Form/feedback_frm/product_status")) {
                        String productStatus = Collect.getData("/Trade_In_Feedback_Form/feedback_frm/product_status");
                        if (productStatus != null) {
                            ((StringWidget) widget).setAnswerText(productStatus);
                        }
                    } else if (textID.equals("/RSO_Feedback_Form/feedback_frm/product_status")) {
                        String productStatus = Collect.getData("/RSO_Feedback_Form/feedback_frm/product_status");
                        if (productStatus != null) {
                            ((StringWidget) widget).setAnswerText(productStatus);
                        }
                    } else if (Collect.isHiddenField(textID)) {
                        // Hidden strings take Collect's value when it is non-null, and are then
                        // hidden along with their following divider in any case.
                        String hiddenValue = Collect.getValueForHiddenField(textID, data);
                        if (hiddenValue != null) {
                            ((StringWidget) widget).setAnswerText(hiddenValue);
                        }

                        ((StringWidget) widget).setVisibility(View.GONE);


                        int childCount = mView.getChildCount();
                        int updateComplete = -1;
                        for (int i = 0; i < childCount; ++i) {
                            View child = mView.getChildAt(i);
                            if (child.equals(widget)) {
                                updateComplete = i + 1;
                                if (updateComplete == childCount) {
                                    updateComplete = -1;
                                }
                                break;
                            }
                        }
                        if (updateComplete != -1) {
                            View child = mView.getChildAt(updateComplete);
                            child.setVisibility(View.GONE);
                        }

                    } else if (Collect.isReadOnlyField(textID)) {
                        // Read-only values overwrite whatever answer the widget already holds,
                        // whenever the lookup is non-null.
                        String readLabel = Collect.getValueForReadOnlyField(textID, data);
                        if (readLabel != null) {
                            ((StringWidget) widget).setAnswerText(readLabel);
                        }
                    } else if (Collect.isPrepopulatedField(textID)) {
                        // Prepopulated values are written only when the current answer is missing
                        // or blank after trimming, so an existing non-blank answer is kept.
                        IAnswerData dd = ((StringWidget) widget).getAnswer();
                        if (dd == null || dd.getDisplayText() == null || dd.getDisplayText().trim().equals("")) {
                            String hiddenValue = Collect.getValueForPrepopulatedField(textID, data);
                            if (hiddenValue != null) {
                                ((StringWidget) widget).setAnswerText(hiddenValue);
                            }
                        }
                    }
                }
            } else if (widget instanceof DateTimeWidget) {
                if (textID != null) {
                    // Hidden date-time widgets are only hidden, with their following divider,
                    // using the same sibling search as above.
                    boolean isHiddenField = Collect.isHiddenField(textID);
                    if (isHiddenField) {
                        Collect.getValueForHiddenField(textID, data);
                        ((DateTimeWidget) widget).setVisibility(View.GONE);
                        int childCount = mView.getChildCount();
                        int updateComplete = -1;
                        for (int i = 0; i < childCount; ++i) {
                            View child = mView.getChildAt(i);
                            if (child.equals(widget)) {
                                updateComplete = i + 1;
                                if (updateComplete == childCount) {
                                    updateComplete = -1;
                                }
                                break;
                            }
                        }
                        if (updateComplete != -1) {
                            View child = mView.getChildAt(updateComplete);
                            child.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        // put the populated layout into the scroll view
        addView(mView);
    }

    /**
     * Wraps a single prompt in an array and builds the page through the main constructor.
     */
    public ODKView(Context context, FormEntryPrompt fp, FormEntryCaption[] groups) {
        this(context, new FormEntryPrompt[]{fp}, groups);
    }

    /**
     * @return a HashMap of question answers stored against the questions' indexes.
     */
    public LinkedHashMap<FormIndex, IAnswerData> getAnswers() {
        // LinkedHashMap keeps widget order; two widgets with an equal FormIndex would keep only
        // the later answer.
        LinkedHashMap<FormIndex, IAnswerData> dataSet = new LinkedHashMap<>();
        for (QuestionWidget qw : widgets) {

            dataSet.put(qw.getPrompt().getIndex(), qw.getAnswer());
        }
        return dataSet;
    }

    /**
     * Adds a Groups name to the top of the imageView panel, indenting and
     * adding '>' as necessary
     */
    private void addGroupText(FormEntryCaption[] groups) {
        // Without the repeatable-header setting, each named group appends its name, " (n)" for
        // repeats where n is multiplicity + 1, and " > ". With the setting, the buffer is cleared
        // at each named group, so only the last one shows. E.g. repeat "A" at multiplicity 1 then
        // "B" gives "A (2) > B > ".
        StringBuffer grouptext = new StringBuffer("");
        // list all groups and concatenate
        for (FormEntryCaption group : groups) {
            int multiplicity = group.getMultiplicity() + 1;
            String groupName = group.getLongText();
            if (groupName != null) {
                if (!Collect.isRepeatableGroupHeaderConfigured()) {
                    grouptext.append(groupName);
                    if (group.repeats() && multiplicity > 0)
                        grouptext.append(" (" + multiplicity + ")");
                    grouptext.append(" > ");
                } else {
                    grouptext.delete(0, grouptext.length());
                    grouptext.append(groupName);
                    grouptext.append(" > ");
                }
            }
            // Logged for every group, including those with a null name that add nothing.
            Log.v(TAG, "Header text - " + groupName);
        }
        // No label is added when no group has a name, so the first child is then a widget.
        if (grouptext.length() > 0) {
            // build the group label
            TextView groupLabel = new TextView(this.getContext());
            // Drops the trailing " > ", which is exactly three characters.
            groupLabel.setText(grouptext.substring(0, grouptext.length() - 3));// chop extra > sign off end
            // The header is drawn 4 dip larger than Collect's question font size.
            groupLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Collect.getQuestionFontsize() + 4);// bump up
            // font size
            groupLabel.setTextColor(Color.parseColor("#5291ab"));
            groupLabel.setTypeface(Typeface.DEFAULT_BOLD);
            groupLabel.setPadding(0, 0, 0, 5);
            // Added before any widget because the constructor calls this first, making the label
            // mView's first child.
            mView.addView(groupLabel, mLayout);
        }
    }

    public void setFocus(Context context, int index) {
        // An index at or beyond the widget count is ignored; both focus requests go to the widget
        // at that prompt position.
        if (widgets.size() > index) {
            widgets.get(index).requestFocus();
            widgets.get(index).requestFocusFromTouch();

        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves a long click unconsumed.
        return false;
    }


    /**
     * Hands the data to the first binary widget that is waiting for it.
     *
     * @param answer the binary data to set
     */
    public void setBinaryData(Object answer) {
        // Only the first widget that reports waiting gets the data; the loop breaks after it.
        boolean set = false;
        for (QuestionWidget q : widgets) {
            if (q instanceof IBinaryWidget) {
                if (((IBinaryWidget) q).isWaitingForBinaryData()) {
                    ((IBinaryWidget) q).setBinaryData(answer);
                    set = true;
                    if (q instanceof ImageWidget)
                        imageWidgetIndexToFocus = widgets.indexOf(q);
                    break;
                }
            }
        }
        if (!set) {
            Log.w(CLASS_NAME,
                    "Attempting to return data to a widget or set of widgets not looking for data");
        }
    }

    public void cancelWaitingForBinaryData() {
        // Every waiting widget is cancelled, but the warning fires unless exactly one was waiting,
        // i.e. for zero or several.
        int set = 0;
        for (QuestionWidget q : widgets) {
            if (q instanceof IBinaryWidget) {
                if (((IBinaryWidget) q).isWaitingForBinaryData()) {
                    ((IBinaryWidget) q).cancelWaitingForBinaryData();
                    ++set;
                }
            }
        }
        if (set != 1) {
            Log.w(CLASS_NAME,
                    "Attempting to cancel waiting for binary data to a widget or set of widgets not looking for data");
        }
    }

    /**
     * @param e1 MotionEvent
     * @param e2 MotionEvent
     * @param velocityX float
     * @param velocityY float
     * @return true if any child widget suppresses the gesture
     */
    public boolean suppressFlingGesture(MotionEvent e1, MotionEvent e2, float velocityX,
                                        float velocityY) {
        // The first widget that asks to suppress the fling decides; later widgets are not asked.
        for (QuestionWidget q : widgets) {
            if (q.suppressFlingGesture(e1, e2, velocityX, velocityY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if the single, editable widget has been cleared.
     */
    public boolean clearAnswer() {
        // Clears only on a page with exactly one widget whose prompt is not read-only; otherwise
        // nothing changes.
        if (widgets.size() == 1 && !widgets.get(0).getPrompt().isReadOnly()) {
            widgets.get(0).clearAnswer();
            return true;
        }
        return false;
    }

    /**
     * @return the current ArrayList Widgets.
     */
    public ArrayList<QuestionWidget> getWidgets() {
        // Returns the live list, so changes to it affect every method here that walks widgets.
        return widgets;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Without a super call the listener is set on each widget and not on the ScrollView
        // itself.
        for (int i = 0; i < widgets.size(); i++) {
            widgets.get(i).setOnFocusChangeListener(l);
        }
    }

    /**
     * Cancels a long-press on this view and on all of its widgets.
     */
    @Override
    public void cancelLongPress() {
        // Cancels the press on the ScrollView first, then on each widget in prompt order.
        super.cancelLongPress();
        for (QuestionWidget q : widgets) {
            q.cancelLongPress();
        }
    }

    public int getImageWidgetIndexToFocus() {
        return imageWidgetIndexToFocus;
    }
}
