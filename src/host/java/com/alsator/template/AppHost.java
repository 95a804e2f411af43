/*
 * The app's host on this machine: runs the real MainActivity under Robolectric, against the server
 * replacement (stubs/stubserver), and prints what the screen shows after the start and after each
 * step a user takes. Started by the README's start command; not a test.
 *
 * Steps, separated by ';' in -Dapp.steps:
 *   login MAIL PASSWORD   fill in the sign-in dialog and press Login
 *   type FIELD TEXT       type into the field whose hint or title is FIELD
 *   tap TEXT              tap the button, option or dialog button showing TEXT, or the image
 *                         button of that image (icon_photo, button_remove, icon_qr)
 *   pick DROPDOWN OPTION  open the dropdown and choose the option
 *   scan TEXT             hand the scanner's result back (the scanner is a device)
 *   photo                 hand a picture back from the camera (the camera is a device)
 *   grant | refuse        answer the camera permission request
 *   restart | resume      restart the app, or pause and resume it
 *   back                  press Back
 */
package com.alsator.template;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsator.template.globals.Globals;
import com.alsator.template.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private ActivityController<MainActivity> _app;

    @Test
    public void run() throws Exception {
        StubServer server = startServer(new File(System.getProperty("app.data", "stubs/server/data")));
        try {
            start();
            System.out.print(screen("start"));
            for (String step : System.getProperty("app.steps", "").split(";")) {
                if (step.trim().isEmpty())
                    continue;
                perform(step.trim());
                System.out.print(screen(step.trim()));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Starts the server replacement at the app's server address, with its data in the folder.
     */
    public static StubServer startServer(File data) throws Exception {
        int port = new URL(RuntimeEnvironment.getApplication().getString(R.string.server_address)).getPort();
        StubServer server = new StubServer(data);
        server.start(port);
        return server;
    }

    /**
     * Starts the app as its launcher does, and waits until it has settled.
     */
    public MainActivity start() throws Exception {
        _app = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return _app.get();
    }

    public ActivityController<MainActivity> app() {
        return _app;
    }

    /**
     * Takes one step (see the list above), and waits until the app has settled.
     */
    public void perform(String step) throws Exception {
        perform(step.trim().split("\\s+", 3));
        settle();
    }

    /**
     * The next activity the app started for a result (the camera or the scanner), past the
     * permission requests; null when there is none.
     */
    public static ShadowActivity.IntentForResult started(ShadowActivity shadow) {
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        while (started != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(started.intent.getAction()))
            started = shadow.getNextStartedActivityForResult();
        return started;
    }

    /**
     * Fills in the sign-in dialog and presses Login, without waiting for the server.
     */
    public static void login(String mail, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class, 0)).setText(mail);
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class, 1)).setText(password);
        find(dialog.getWindow().getDecorView(), "Login").performClick();
    }

    private void perform(String[] step) throws Exception {
        MainActivity activity = _app.get();
        switch (step[0]) {
            case "login":
                login(step[1], step[2]);
                break;
            case "type":
                EditText field = field(activity.getWindow().getDecorView(), step[1]);
                field.requestFocus();
                field.setText(step.length > 2 ? step[2] : "");
                break;
            case "tap":
                String text = step.length > 2 ? step[1] + " " + step[2] : step[1];
                View view = ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                        ? find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) : null;
                view = view != null ? view : find(activity.getWindow().getDecorView(), text);
                ((View) (view.isClickable() || !(view.getParent() instanceof View) ? view : view.getParent())).performClick();
                break;
            case "pick":
                ((View) find(activity.getWindow().getDecorView(), step[1]).getParent()).performClick();
                settle();
                Spinner spinner = (Spinner) find(activity.getWindow().getDecorView(), Spinner.class, 0);
                for (int i = 0; i < spinner.getCount(); i++)
                    if (spinner.getItemAtPosition(i).equals(step[2])) {
                        spinner.setSelection(i);
                        settle();
                        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
                    }
                spinner.onWindowFocusChanged(true);
                break;
            case "scan":
                ShadowActivity shadow = shadowOf(activity);
                Intent scan = started(shadow).intent;
                shadow.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", step[1]));
                break;
            case "photo":
                shadow = shadowOf(activity);
                Intent camera = started(shadow).intent;
                FileOutputStream picture = new FileOutputStream(Globals.fileImageTemp);
                android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, picture);
                picture.close();
                shadow.receiveResult(camera, Activity.RESULT_OK, null);
                break;
            case "grant":
            case "refuse":
                if (step[0].equals("grant"))
                    shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
                activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA},
                        new int[] {step[0].equals("grant") ? 0 : -1});
                break;
            case "restart":
                _app.pause().stop().destroy();
                _app = Robolectric.buildActivity(MainActivity.class).setup();
                break;
            case "resume":
                _app.pause().resume();
                break;
            case "back":
                activity.onBackPressed();
                break;
            default:
                System.out.println("unknown step: " + step[0]);
        }
    }

    /**
     * Runs the main thread's work until no request waits for the server.
     */
    public void settle() throws Exception {
        Field field = MainActivity.class.getDeclaredField("_model");
        field.setAccessible(true);
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Model model = (Model) field.get(_app.get());
            if (i >= 3 && (model == null || model.getRequests().isEmpty()))
                return;
            Thread.sleep(20);
        }
    }

    /**
     * What the screen shows: the activity's views, then each dialog shown.
     */
    public String screen(String title) {
        MainActivity activity = _app.get();
        StringBuilder screen = new StringBuilder("\n=== after " + title + (activity.isFinishing() ? " (the app has closed)" : "") + " ===\n");
        describe(activity.getWindow().getDecorView(), "", screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing()) {
                screen.append("[dialog]\n");
                describe(dialog.getWindow().getDecorView(), "  ", screen);
            }
        return screen.toString();
    }

    private static void describe(View view, String indent, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String where = " at " + at[0] + "," + at[1] + " size " + view.getWidth() + "x" + view.getHeight();
        if (view instanceof EditText)
            screen.append(indent).append("text field \"").append(((EditText) view).getText())
                    .append("\" hint \"").append(((EditText) view).getHint() == null ? "" : ((EditText) view).getHint()).append("\"").append(where).append('\n');
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            screen.append(indent).append(view.isEnabled() ? "" : "(disabled) ").append("\"").append(((TextView) view).getText()).append("\"").append(where).append('\n');
        else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() > 0
                && !view.getResources().getResourceTypeName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()).equals("color"))
            screen.append(indent).append("image ").append(view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId()))
                    .append(view instanceof ImageView && ((View) view.getParent()).isSelected() ? " (selected)" : "").append(where).append('\n');
        else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof android.graphics.drawable.BitmapDrawable)
            screen.append(indent).append("photo").append(where).append('\n');
        else if (view instanceof ProgressBar)
            screen.append(indent).append("progress (signing in)").append(where).append('\n');
        else if (!(view instanceof ViewGroup) || ((ViewGroup) view).getChildCount() == 0) {
            Drawable background = view.getBackground();
            if (background instanceof GradientDrawable && ((GradientDrawable) background).getColor() != null)
                screen.append(indent).append(((GradientDrawable) background).getColor().getDefaultColor() == 0xFF00FF00 ? "green" : "red")
                        .append(" sync dot").append(where).append('\n');
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView && !(view instanceof Spinner)))
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                describe(((ViewGroup) view).getChildAt(i), indent, screen);
    }

    public static View find(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view.getVisibility() == View.VISIBLE && view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() > 0
                && text.equals(view.getResources().getResourceEntryName(shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId())))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    public static View find(View view, Class<?> type, int index) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        collect(view, type, found);
        return found.size() > index ? found.get(index) : null;
    }

    private static void collect(View view, Class<?> type, java.util.List<View> found) {
        if (type.isInstance(view))
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    /**
     * The text field whose hint is the name, or the one beside the title label of that name.
     */
    public static EditText field(View root, String name) {
        java.util.ArrayList<View> fields = new java.util.ArrayList<>();
        collect(root, EditText.class, fields);
        for (View field : fields)
            if (((EditText) field).getHint() != null && name.contentEquals(((EditText) field).getHint()))
                return (EditText) field;
        View label = find(root, name);
        return label == null ? null : (EditText) find((View) label.getParent(), EditText.class, 0);
    }
}
