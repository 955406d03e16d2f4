/*
 * Keeps its own back stack of activities, each built with a Robolectric controller, and steps that
 * stack by hand. launch pushes a screen and pauses the one below it; close hands a result back to
 * the screen that asked and destroys the closed one. settle repeats both until no screen starts or
 * finishes in a round. The start loop alternates settle, show and at most one input line for the
 * top screen; when no line is for that screen, it advances the main looper by a second. The run
 * ends when the stack empties, or after five such waits with nothing new shown since the last
 * change.
 */
package com.syrelio.smart_field;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a user does, with Robolectric as its host: the manifest's Application, then the
 * launcher activity on the seed's known device, against the backend stand-in (stubs/server/start.sh).
 * It prints what each screen shows, follows the screens the app opens (handing results back to the
 * screen that asked for them) and, where a screen waits for the user, does what the next line of
 * the input file says (-Dinputs, default src/test/resources/app-start.txt). Not one of the tests
 * (surefire doesn't pick it up): run it with {@code mvn -q test -Dtest=AppStart} (README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Activities in launch order. The last one is the top screen, the one that gets input and
     * whose result-starts are launched.
     */
    private final List<Activity> stack = new ArrayList<>();
    /**
     * Activities currently driven to resumed. launch and close pause and stop only the ones in
     * this set, so each controller's lifecycle calls stay in order.
     */
    private final Set<Activity> resumed = new HashSet<>();
    /**
     * The controller of each activity on the stack, used for later lifecycle steps; close removes
     * it.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /**
     * For a screen started for a result, the activity that asked and the intent it used. close
     * passes both to receiveResult.
     */
    private final Map<Activity, Object[]> askedBy = new HashMap<>();
    /**
     * How many toasts have been printed so far, so that settle prints only newer ones.
     */
    private int toasts;
    /**
     * The last screen description printed; show compares against it and prints only changes.
     */
    private String shown = "";

    @Test
    public void start() throws Exception {
        Application app = TestHost.newDevice(TestHost.KNOWN_DEVICE);
        // Blank lines and lines starting with # are dropped. Each remaining line starts with a
        // screen's simple class name and a space.
        List<String> inputs = new ArrayList<>(Files.readAllLines(Paths.get(System.getProperty("inputs", "src/test/resources/app-start.txt"))));
        inputs.removeIf(line -> line.trim().isEmpty() || line.startsWith("#"));
        // A request code of -1 marks a launch not made for a result, so launch records no asker.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        // waited counts one-second waits since the printed screen last changed. A round that
        // consumes an input neither adds to it nor resets it.
        for (int waited = 0; waited < 5; ) {
            settle();
            if (stack.isEmpty()) {
                System.out.println("(the app has closed)");
                return;
            }
            Activity top = stack.get(stack.size() - 1);
            String name = top.getClass().getSimpleName();
            waited = show(top) ? 0 : waited;
            // Only the first remaining line is checked, so it holds back the rest until its screen
            // is on top. For example, "WelcomeActivity click:Next" waits until WelcomeActivity is
            // the top screen and then acts out "click:Next".
            if (!inputs.isEmpty() && inputs.get(0).startsWith(name + " ")) {
                String input = inputs.remove(0).substring(name.length()).trim();
                System.out.println("> " + input);
                act(top, input);
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // time passes: the app's timers run
                waited++;
            }
        }
        // Reached after five waits with nothing new shown.
        System.out.println("(" + stack.get(stack.size() - 1).getClass().getSimpleName() + " waits for the user)");
    }

    /** Prints what the screen shows if that changed; tells whether it did. */
    private boolean show(Activity activity) {
        String screen = describe(activity);
        if (screen.equals(shown)) {
            return false;
        }
        System.out.print(screen);
        shown = screen;
        return true;
    }

    /** What the user does: "id=text" types into a field, "click:X" taps the view whose id or text is X, "sms" receives the OTP. */
    private void act(Activity top, String input) throws Exception {
        // Steps are split on whitespace, so typed text cannot contain spaces. In "id=text", the
        // part before the first '=' names the field and the rest is typed; a step with no '='
        // throws. After each step the main looper runs its due work.
        for (String step : input.split("\\s+")) {
            if (step.equals("sms")) {
                TestHost.receiveOtpSms();
            } else if (step.startsWith("click:")) {
                // "click:" is six characters long, so substring(6) is the id or text to tap.
                find(top, step.substring(6)).performClick();
            } else {
                ((EditText) find(top, step.substring(0, step.indexOf('=')))).setText(step.substring(step.indexOf('=') + 1));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Dialogs of the top screen are searched before its window. Each is inserted at the front, so
     * the last one in the shown-dialog list is searched first. If nothing matches, it throws and
     * names the screen.
     */
    private View find(Activity top, String name) {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && owner(dialog.getContext()) == top) {
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        roots.add(top.getWindow().getDecorView());
        for (View root : roots) {
            View found = find(root, name);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("no " + name + " on " + top.getClass().getSimpleName());
    }

    /**
     * Depth-first search. A view that is not shown is skipped along with its children. A view
     * matches by its resource entry name or, for a TextView, by its exact text.
     */
    private View find(View view, String name) {
        if (!view.isShown()) {
            return null;
        }
        if (name.equals(id(view)) || view instanceof TextView && name.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the app until its requests are answered and the screens it opens and closes are in place. */
    private void settle() throws Exception {
        // AsyncTask's shared pool runs the app's background work; its active count and queue show
        // whether any work is still in flight.
        ThreadPoolExecutor network = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (boolean changed = true; changed; ) {
            for (int quiet = 0; quiet < 5; ) { // no request on its way for 100 ms
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                // quiet counts consecutive 20 ms checks with the pool idle. Any busy check resets
                // it, so four quiet checks followed by a busy one start the count over.
                quiet = network.getActiveCount() == 0 && network.getQueue().isEmpty() ? quiet + 1 : 0;
            }
            changed = false;
            List<ShadowActivity.IntentForResult> started = new ArrayList<>(); // the host hands them over latest first
            // Inserting each entry at the front reverses the host's order, so the screens are
            // launched in the order the top screen started them.
            for (ShadowActivity.IntentForResult next; !stack.isEmpty() && (next = shadowOf(stack.get(stack.size() - 1)).getNextStartedActivityForResult()) != null; ) {
                started.add(0, next);
            }
            for (ShadowActivity.IntentForResult next : started) {
                // launch records an asker only for request codes of 0 or more.
                launch(next.intent, next.requestCode);
                changed = true;
            }
            // Goes from the top down, so removing a finished entry does not shift the indices
            // still to visit.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i);
                if (activity.isFinishing()) {
                    close(activity);
                    changed = true;
                }
            }
            // resumed.add succeeds only for a top screen not yet resumed, typically one uncovered
            // by a close in this round. Only then is it restarted and resumed.
            if (!stack.isEmpty() && resumed.add(stack.get(stack.size() - 1))) {
                controllers.get(stack.get(stack.size() - 1)).restart().resume();
            }
            // One line per new toast; each line prints the text of the latest toast.
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    private void launch(Intent intent, int requestCode) throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Targets that do not resolve, or that belong to another package, are only printed and
        // never started.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        if (target == null || !target.activityInfo.packageName.equals(app.getPackageName())) {
            System.out.println("   (outside the app: " + (intent.getAction() != null ? intent.getAction() : intent.getComponent()) + ")");
            return;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent);
        Activity from = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (requestCode >= 0 && from != null) { // as Android tells a screen started for a result who asked
            shadowOf(controller.get()).setCallingPackage(app.getPackageName());
            shadowOf(controller.get()).setCallingActivity(from.getComponentName());
            // Kept for close, which hands the result back to this asker together with the original
            // intent.
            askedBy.put(controller.get(), new Object[] {from, intent});
        }
        // The screen below is paused and stopped only if it was resumed, using the same check as
        // close.
        if (from != null && resumed.remove(from)) {
            controllers.get(from).pause().stop();
        }
        stack.add(controller.get());
        controllers.put(controller.get(), controller);
        // Marked resumed before setup, since setup takes the controller through create, start and
        // resume.
        resumed.add(controller.get());
        controller.setup();
        show(controller.get());
    }

    private void close(Activity activity) {
        Object[] asker = askedBy.remove(activity);
        // The result goes back only while the asker is still on the stack and not finishing
        // itself; otherwise it is dropped.
        if (asker != null && stack.contains(asker[0]) && !((Activity) asker[0]).isFinishing()) {
            shadowOf((Activity) asker[0]).receiveResult((Intent) asker[1], shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        // Only a resumed screen is paused and stopped before destroy, which keeps the lifecycle
        // order valid.
        if (resumed.remove(activity)) {
            controllers.get(activity).pause().stop();
        }
        controllers.remove(activity).destroy();
        stack.remove(activity);
    }

    private String describe(Activity activity) {
        // A header with the simple class name and the quoted title, then the window's texts. After
        // that comes each shown dialog owned by this screen, indented two spaces more.
        StringBuilder text = new StringBuilder("\n== " + activity.getClass().getSimpleName() + "  \"" + activity.getTitle() + "\"\n");
        texts(activity.getWindow().getDecorView(), text, "   ");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && owner(dialog.getContext()) == activity) {
                text.append("   dialog:\n");
                texts(dialog.getWindow().getDecorView(), text, "     ");
            }
        }
        return text.toString();
    }

    /** The visible texts and controls: plain text as it reads, [id: text] for what the user types or taps. */
    private void texts(View view, StringBuilder text, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            // A field prints its text if it has any, otherwise its hint in parentheses, otherwise
            // nothing, followed by any error after "!". For example, an empty field with id otp
            // and hint Enter OTP prints "[otp: (Enter OTP)]".
            text.append(indent).append("[").append(id(view)).append(": ").append(field.getText().length() > 0 ? field.getText() : field.getHint() != null ? "(" + field.getHint() + ")" : "")
                    .append(field.getError() != null ? "  ! " + field.getError() : "").append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons and clickable text print in brackets with their id; line breaks inside the
            // text become spaces.
            boolean control = view instanceof Button || view.isClickable();
            text.append(indent).append(control ? "[" + id(view) + ": " : "").append(((TextView) view).getText().toString().replace("\n", " ")).append(control ? "]\n" : "\n");
        } else if (view instanceof ImageView && view.isClickable()) {
            text.append(indent).append("[").append(id(view)).append("]\n");
        }
        // Children are printed at the same indent, so nesting does not show in the output.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), text, indent);
        }
    }

    private static String id(View view) {
        // A view without an id prints an empty id, as in "[: OK]".
        return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
    }

    private static Activity owner(Context context) {
        // Unwraps ContextWrappers until it reaches an Activity, since a dialog's context may wrap
        // its activity. Returns null if the chain ends anywhere else.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
