/*
 * Wraps one parsed XForm with its JavaRosa entry model and controller and the path its instance is
 * written to. load parses the definition, merges answers from an existing instance file and
 * initializes the form; callers then move with stepToNextScreenEvent, stepToPreviousScreenEvent
 * and jumpToScreenOf, which treat a non-repeat group with field-list appearance as one screen.
 * saveAnswers and validateAnswers record the first failing index in failedIndex, which
 * getMessageFor and jumps use. writeInstance serializes the instance to instancePath, and
 * setDataByName writes values straight into the instance tree by element name.
 */
package com.syrelio.mpilot_sf.org.odk.collect.android.logic;

import com.syrelio.mpilot_sf.org.odk.collect.android.views.ODKView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.javarosa.core.model.Constants;
import org.javarosa.core.model.FormDef;
import org.javarosa.core.model.FormIndex;
import org.javarosa.core.model.GroupDef;
import org.javarosa.core.model.data.GeoPointData;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.data.StringData;
import org.javarosa.core.model.data.UncastData;
import org.javarosa.core.model.instance.FormInstance;
import org.javarosa.core.model.instance.InstanceInitializationFactory;
import org.javarosa.core.model.instance.TreeElement;
import org.javarosa.core.model.instance.TreeReference;
import org.javarosa.form.api.FormEntryCaption;
import org.javarosa.form.api.FormEntryController;
import org.javarosa.form.api.FormEntryModel;
import org.javarosa.form.api.FormEntryPrompt;
import org.javarosa.model.xform.XFormSerializingVisitor;
import org.javarosa.xform.parse.XFormParser;
import org.javarosa.xform.util.XFormUtils;

/**
 * The form open for entry: its JavaRosa entry controller, moves between screens (a question, or a
 * field-list group shown as one screen), and the instance file it is saved to.
 */
public class FormController {

    /**
     * The controller and model are built over the same formDef, so every move and answer here
     * changes that definition's instance.
     */
    private final FormEntryController controller;
    private final FormEntryModel model;
    private final FormDef formDef;
    private String instancePath;
    /**
     * Set only when a check fails; a later successful check leaves the old index in place.
     */
    private FormIndex failedIndex;

    private FormController(FormDef formDef, String instancePath) {
        this.formDef = formDef;
        this.instancePath = instancePath;
        model = new FormEntryModel(formDef);
        controller = new FormEntryController(model);
    }

    /**
     * Opens the form definition; the answers of instanceFile are loaded when that file exists.
     */
    public static FormController load(File formFile, File instanceFile) throws IOException {
        InputStream in = new FileInputStream(formFile);
        FormDef formDef;
        try {
            formDef = XFormUtils.getFormFromInputStream(in);
        } finally {
            in.close();
        }
        // The file's presence decides both whether saved answers are merged and, through
        // initialize's flag, whether the form is treated as a new instance.
        boolean existing = instanceFile.exists();
        if (existing) {
            InputStream saved = new FileInputStream(instanceFile);
            try {
                FormInstance savedInstance = XFormParser.restoreDataModel(saved, null);
                // A deep copy of the definition's root is filled from the saved root and then
                // replaces it, so the structure comes from the definition and the values from the
                // file.
                TreeElement root = formDef.getMainInstance().getRoot().deepCopy(true);
                root.populate(savedInstance.getRoot(), formDef);
                formDef.getMainInstance().setRoot(root);
            } finally {
                saved.close();
            }
        }
        formDef.initialize(!existing, new InstanceInitializationFactory());
        // Stored as an absolute path even when the file does not exist yet; writeInstance creates
        // it.
        return new FormController(formDef, instanceFile.getAbsolutePath());
    }

    public String getFormTitle() {
        return formDef.getTitle();
    }

    public String getFormId() {
        return formDef.getMainInstance().getRoot().getAttributeValue(null, "id");
    }

    public String getInstancePath() {
        return instancePath;
    }

    public void setLanguage(String language) {
        String[] languages = model.getLanguages();
        // A null or unknown language leaves the current language unchanged.
        if (language != null && languages != null && Arrays.asList(languages).contains(language)) {
            controller.setLanguage(language);
        }
    }

    public int getEvent() {
        return model.getEvent();
    }

    public FormIndex getFormIndex() {
        return model.getFormIndex();
    }

    public FormEntryCaption getCaptionPrompt() {
        return model.getCaptionPrompt();
    }

    private boolean isFieldList(FormIndex index) {
        // A field-list is a group event whose appearance hint equals ODKView.FIELD_LIST, ignoring
        // case.
        return model.getEvent(index) == FormEntryController.EVENT_GROUP
                && ODKView.FIELD_LIST.equalsIgnoreCase(model.getCaptionPrompt(index).getAppearanceHint());
    }

    /**
     * The outermost field-list group holding index, or null.
     */
    private FormIndex enclosingFieldList(FormIndex index) {
        // The hierarchy runs outermost first, so the first match is the outermost field-list;
        // repeat groups are never taken as screens.
        for (FormEntryCaption caption : model.getCaptionHierarchy(index)) {
            if (caption.getFormElement() instanceof GroupDef && !((GroupDef) caption.getFormElement()).getRepeat()
                    && isFieldList(caption.getIndex())) {
                return caption.getIndex();
            }
        }
        return null;
    }

    /**
     * Stops on the next event that gets a screen of its own.
     */
    private int settle(boolean forward) {
        // Passes over plain groups and other events until one that gets its own screen; the loop
        // ends at the latest on the beginning or end of the form, which are stop events.
        while (true) {
            int event = model.getEvent();
            if (event == FormEntryController.EVENT_QUESTION || event == FormEntryController.EVENT_BEGINNING_OF_FORM
                    || event == FormEntryController.EVENT_END_OF_FORM || event == FormEntryController.EVENT_PROMPT_NEW_REPEAT
                    || (event == FormEntryController.EVENT_GROUP && isFieldList(model.getFormIndex()))) {
                return event;
            }
            if (forward) {
                controller.stepToNextEvent();
            } else {
                controller.stepToPreviousEvent();
            }
        }
    }

    public int stepToNextScreenEvent() {
        FormIndex index = model.getFormIndex();
        if (isFieldList(index)) {
            // Incrementing without descending jumps past the whole group, so its questions are not
            // shown again one by one.
            controller.jumpToIndex(model.incrementIndex(index, false));
        } else {
            controller.stepToNextEvent();
        }
        return settle(true);
    }

    public int stepToPreviousScreenEvent() {
        controller.stepToPreviousEvent();
        settle(false);
        // Stepping back can land on a question inside a field-list; for group G holding q1 and q2,
        // settle stops on q2 and this jumps to G.
        return jumpToScreenOf(model.getFormIndex());
    }

    /**
     * Goes to the screen showing index: its field-list group if it has one.
     */
    public int jumpToScreenOf(FormIndex index) {
        FormIndex group = enclosingFieldList(index);
        controller.jumpToIndex(group != null ? group : index);
        return model.getEvent();
    }

    public void newRepeat() {
        controller.newRepeat();
    }

    /**
     * Prompts of the current screen: the question, or the relevant questions of the field-list.
     */
    public FormEntryPrompt[] getQuestionPrompts() {
        if (model.getEvent() != FormEntryController.EVENT_GROUP) {
            // A single question screen has exactly one prompt.
            return new FormEntryPrompt[]{model.getQuestionPrompt()};
        }
        ArrayList<FormEntryPrompt> prompts = new ArrayList<FormEntryPrompt>();
        for (FormIndex index : model.getCompoundIndices()) {
            // Questions that are not relevant are left off the field-list screen.
            if (model.getEvent(index) == FormEntryController.EVENT_QUESTION && model.isIndexRelevant(index)) {
                prompts.add(model.getQuestionPrompt(index));
            }
        }
        return prompts.toArray(new FormEntryPrompt[0]);
    }

    /**
     * Groups around the current screen, outermost first.
     */
    public FormEntryCaption[] getGroupsForCurrentIndex() {
        FormEntryCaption[] captions = model.getCaptionHierarchy();
        if (model.getEvent() == FormEntryController.EVENT_QUESTION && captions.length > 0) {
            // For a question the last caption is the question itself and is dropped; groups A, B
            // around question q give [A, B, q] and return [A, B].
            return Arrays.copyOf(captions, captions.length - 1);
        }
        return captions;
    }

    /**
     * Stores the answers of a screen. With evaluateConstraints, stops at the first answer that is
     * required but empty or breaks a constraint and returns its status (getFailedIndex names it).
     */
    public int saveAnswers(Map<FormIndex, IAnswerData> answers, boolean evaluateConstraints) {
        for (Map.Entry<FormIndex, IAnswerData> answer : answers.entrySet()) {
            if (evaluateConstraints) {
                // answerQuestion checks required and constraints, while saveAnswer stores without
                // checks; "first" failing answer follows the map's iteration order.
                int status = controller.answerQuestion(answer.getKey(), answer.getValue(), true);
                if (status != FormEntryController.ANSWER_OK) {
                    failedIndex = answer.getKey();
                    return status;
                }
            } else {
                controller.saveAnswer(answer.getKey(), answer.getValue(), true);
            }
        }
        return FormEntryController.ANSWER_OK;
    }

    /**
     * Checks every relevant question of the form; on failure the form stays at that question.
     */
    public int validateAnswers() {
        // Moves the form's position, so the caller must jump elsewhere afterwards, as saveAndExit
        // does on failure.
        controller.jumpToIndex(FormIndex.createBeginningOfFormIndex());
        int event;
        while ((event = controller.stepToNextEvent()) != FormEntryController.EVENT_END_OF_FORM) {
            if (event == FormEntryController.EVENT_QUESTION) {
                // Re-answers each question with its current value so the required and constraint
                // checks run again.
                int status = controller.answerQuestion(model.getQuestionPrompt().getAnswerValue(), true);
                if (status != FormEntryController.ANSWER_OK) {
                    failedIndex = model.getFormIndex();
                    return status;
                }
            }
        }
        return FormEntryController.ANSWER_OK;
    }

    public FormIndex getFailedIndex() {
        return failedIndex;
    }

    public String getMessageFor(int status, FormIndex index) {
        // Uses the form's constraint text when it has one; every other status is reported as a
        // missing required answer.
        if (status == FormEntryController.ANSWER_CONSTRAINT_VIOLATED) {
            String text = model.getQuestionPrompt(index).getConstraintText();
            return text != null ? text : "Sorry, this response is invalid!";
        }
        return "Sorry, this response is required!";
    }

    /**
     * Writes the instance XML; a finished instance gets its end-of-form values first.
     */
    public void writeInstance(boolean complete) throws IOException {
        if (complete) {
            // End-of-form processing runs only for a finished instance.
            formDef.postProcessInstance();
        }
        byte[] xml = new XFormSerializingVisitor().serializeInstance(formDef.getInstance());
        File file = new File(instancePath);
        // Creates the instance's folder on the first write of a new instance.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(xml);
        } finally {
            out.close();
        }
    }

    /**
     * Sets data into every element with this name (repeat templates aside); returns how many.
     */
    public int setDataByName(String name, String data) {
        return setDataByName(formDef.getMainInstance().getRoot(), name, data);
    }

    private int setDataByName(TreeElement element, String name, String data) {
        int count = 0;
        // Repeat templates are skipped, so only real instance elements are changed.
        if (element.getMult() == TreeReference.INDEX_TEMPLATE) {
            return 0;
        }
        if (element.isLeaf() && name.equals(element.getName())) {
            // Geopoint elements get a parsed point; every other type gets the text as a string.
            IAnswerData answer = element.getDataType() == Constants.DATATYPE_GEOPOINT
                    ? toGeoPoint(data) : new StringData(data);
            formDef.setValue(answer, element.getRef(), true);
            count++;
        }
        for (int i = 0; i < element.getNumChildren(); i++) {
            count += setDataByName(element.getChildAt(i), name, data);
        }
        return count;
    }

    /**
     * Reads "lat lon [alt [acc]]" or the app's "Latitude:.. Longitude:.. Accuracy:.." text.
     */
    public static GeoPointData toGeoPoint(String text) {
        if (text != null && text.contains("Latitude:")) {
            // "Latitude:12.5 Longitude:-3.25 Accuracy:8" becomes "12.5 -3.25 0 8": latitude,
            // longitude, altitude 0, accuracy.
            text = part(text, "Latitude:") + " " + part(text, "Longitude:") + " 0 " + part(text, "Accuracy:");
        }
        return new GeoPointData().cast(new UncastData(text));
    }

    private static String part(String text, String key) {
        int start = text.indexOf(key);
        if (start < 0) {
            // A missing key yields "0", so the rebuilt text still has four parts.
            return "0";
        }
        // Takes the text after the key up to the next space; "Latitude: 12.5 Longitude:" gives
        // "12.5" once trimmed.
        String rest = text.substring(start + key.length()).trim();
        int end = rest.indexOf(' ');
        return end < 0 ? rest : rest.substring(0, end);
    }
}
