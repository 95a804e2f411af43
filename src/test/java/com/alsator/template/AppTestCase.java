/*
 * Gives each Robolectric test a fresh copy of the sample server data in a temporary folder, with a
 * stub server started on it before the test and stopped after. Helpers sign in through the app
 * host, fill the sample form, reach the activity's private model and database by reflection, and
 * find form containers, views and the dialog on screen. Other helpers read what the server has
 * written under received/leads.
 */
package com.alsator.template;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alsator.template.model.Database;
import com.alsator.template.model.Model;
import com.alsator.template.valueObjects.ContainerBase;
import com.content.ContentHandler;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * Runs the app through its host against the server replacement, with a copy of the sample data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * TemporaryFolder creates the folder before each test and deletes it afterwards, so copied
     * data and received leads never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected final AppHost host = new AppHost();
    protected File data;
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        data = folder.newFolder("server");
        Path source = new File("stubs/server/data").toPath();
        try (Stream<Path> paths = Files.walk(source)) {
            // Files.walk lists a directory before its contents, so each directory exists before
            // files are copied into it. The root is skipped because data already exists, and
            // anything under received is left out so that earlier uploads are not counted.
            for (Path path : (Iterable<Path>) paths::iterator)
                if (!path.equals(source) && !path.startsWith(source.resolve("received")))
                    Files.copy(path, data.toPath().resolve(source.relativize(path).toString()));
        }
        server = AppHost.startServer(data);
    }

    @After
    public void stopServer() {
        // A test may already have called stopServer, which leaves the field null. A server that a
        // test starts again is stored in this field and is stopped here too.
        if (server != null)
            server.stop();
        server = null;
    }

    /**
     * Starts the app and signs in with a sample account.
     */
    protected MainActivity signIn() throws Exception {
        host.start();
        host.perform("login anna@example.com fair2026");
        return host.app().get();
    }

    /**
     * Fills in the sample form's mandatory fields.
     */
    protected void fillMandatoryFields() throws Exception {
        host.perform("type Name Anna Smith");
        host.perform("type Mail anna@corp.example");
        host.perform("tap Software");
        host.perform("pick Country France");
    }

    protected Model model() throws Exception {
        return (Model) field("_model");
    }

    protected Database database() throws Exception {
        return (Database) field("_database");
    }

    private Object field(String name) throws Exception {
        Field field = MainActivity.class.getDeclaredField(name);
        // The fields are private, so access must be enabled before they can be read from the
        // running activity.
        field.setAccessible(true);
        return field.get(host.app().get());
    }

    /**
     * The form's container with this identifier.
     */
    protected <T> T container(Class<T> type, String identifier) throws Exception {
        // The first container whose identifier matches is cast to the requested type, and the cast
        // throws ClassCastException on a mismatch. Null means no container has that identifier.
        for (ContainerBase container : ContentHandler.getAllContainerFromParent(model().getOpenedContainers().get(0), ContainerBase.class))
            if (identifier.equals(container.getIdentifier()))
                return type.cast(container);
        return null;
    }

    protected View root() {
        return host.app().get().getWindow().getDecorView();
    }

    protected View view(String text) {
        return AppHost.find(root(), text);
    }

    /**
     * The dialog on screen, or null.
     */
    protected Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Robolectric keeps the latest dialog even after it is dismissed, so a dialog that is no
        // longer showing counts as none.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected String dialogMessage() {
        // A dialog must be showing; with none, dialog() returns null and this line throws
        // NullPointerException.
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    protected void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The values of the first lead the server has received, by question.
     */
    protected HashMap<String, String> receivedValues() throws Exception {
        HashMap<String, String> values = new HashMap<>();
        // Each received lead file holds a JSON object whose "Values" array pairs an
        // "IdentifierQuestion" with a "Value" string. When a question appears twice, the later
        // value overwrites the earlier one.
        for (JsonElement value : new Gson().fromJson(read(receivedLeads()[0]), JsonObject.class).getAsJsonArray("Values"))
            values.put(value.getAsJsonObject().get("IdentifierQuestion").getAsString(), value.getAsJsonObject().get("Value").getAsString());
        return values;
    }

    /**
     * The leads the server has received.
     */
    protected File[] receivedLeads() {
        File[] leads = new File(data, "received/leads").listFiles();
        // listFiles returns null when the folder does not exist, as before any upload, and that
        // case becomes an empty array here.
        return leads != null ? leads : new File[0];
    }
}
