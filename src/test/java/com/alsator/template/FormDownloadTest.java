/*
 * Checks how the form reaches the screen: the first download after sign-in, with its loading flag,
 * field order and layout. It also covers fetching a missing resource, reading the form from disk
 * once the server is gone, and replacing the form with a newer project on resume. Further cases
 * fetch again a package that failed to unpack and send a touch through to a field.
 */
package com.alsator.template;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.alsator.template.globals.Globals;
import com.alsator.template.valueObjects.ContainerBase;
import com.content.ContentContainer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class FormDownloadTest extends AppTestCase {

    private ArrayList<String> identifiers() throws Exception {
        ArrayList<String> identifiers = new ArrayList<>();
        for (ContentContainer container : model().getOpenedContainers().get(0).getChildren())
            identifiers.add(container.getIdentifier());
        return identifiers;
    }

    /**
     * Returns the vertical position in the window of the view showing this text; a larger y is
     * lower on screen.
     */
    private int y(String text) {
        int[] at = new int[2];
        view(text).getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void firstSignInShowsEveryFieldInOrderWhileLoadingFlagIsSetDuringDownload() throws Exception {
        host.start();
        final ArrayList<Object> loading = new ArrayList<>();
        // The listener is attached to the opened form after start but before login, so it catches
        // the loading changes during the download that sign-in starts.
        model().getOpenedContainers().get(0).addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getPropertyName().equals("loading"))
                    loading.add(event.getNewValue());
            }
        });
        host.perform("login anna@example.com fair2026");

        assertTrue(loading.toString(), loading.contains(true));
        // The last recorded value must be false, which shows that loading was cleared once the
        // download ended.
        assertEquals(false, loading.get(loading.size() - 1));
        assertEquals(Arrays.asList("name", "mail", "phone", "employees", "notes", "interests", "country", "card", "badge"), identifiers());

        String[] titles = {"Notes", "Interests", "Software", "Country", "Business card", "icon_qr", "Save"};
        // Each title must sit above the next one. For example, i = 1 checks that Notes is higher
        // than Interests, and the last pair puts icon_qr above Save.
        for (int i = 1; i < titles.length; i++)
            assertTrue(titles[i - 1] + " above " + titles[i], y(titles[i - 1]) < y(titles[i]));
        for (String hint : new String[] {"Name", "Mail", "Phone", "Employees", "Other"})
            assertNotNull(hint, AppHost.field(root(), hint));
    }

    @Test
    public void missingResourceIsDownloadedAndLeavesTheList() throws Exception {
        signIn();

        File logo = new File(Globals.directoryContent, "resources/logo.png");
        // The downloaded logo must match the server's copy byte for byte, and its entry must be
        // gone from the project's missing resources.
        assertArrayEquals(Files.readAllBytes(new File(data, "projects/project-fair/resources/logo.png").toPath()),
                Files.readAllBytes(logo.toPath()));
        assertEquals(0, model().getProject().getMissingResources().size());
    }

    @Test
    public void restartWithoutServerShowsTheFormFromDisk() throws Exception {
        signIn();
        // With the server stopped, the restart can only build the form from what the first sign-in
        // left on disk; nine is the number of fields in the sample form.
        stopServer();
        host.perform("restart");

        assertEquals(9, identifiers().size());
        assertNotNull(AppHost.field(root(), "Name"));
        assertNotNull(view("Business card"));
    }

    @Test
    public void changedProjectReplacesTheFormOnResume() throws Exception {
        signIn();
        // Keeps the old first field so the test can later check that replacing the form cleared
        // its select command.
        ContainerBase nameBefore = (ContainerBase) model().getOpenedContainers().get(0).getChildren().get(0);

        File project = new File(data, "projects/project-fair");
        // The timestamp 1766000000 is newer than the sample project's 1765900000, which is checked
        // in another test below, so resume fetches the project again.
        write(new File(project, "project.json"), "{\"Timestamp\": 1766000000}");
        write(new File(project, "content/data.xml"), "<content><ContainerFormInput identifier=\"company\" title=\"Company\"/></content>");
        host.perform("resume");

        assertEquals(Arrays.asList("company"), identifiers());
        assertNotNull(AppHost.field(root(), "Company"));
        assertEquals(null, AppHost.field(root(), "Phone"));
        assertEquals(null, nameBefore.getCommandSelect());
    }

    @Test
    public void checkboxOptionsAndTheirInputsDoNotOverlap() throws Exception {
        signIn();
        File project = new File(data, "projects/project-fair");
        write(new File(project, "project.json"), "{\"Timestamp\": 1766000000}");
        // Builds a checkboxes field whose first and last children are text inputs around three
        // options, so the layout must stack inputs and options without overlap.
        write(new File(project, "content/data.xml"), "<content><ContainerFormCheckboxes identifier=\"topics\" title=\"Topics\">"
                + "<ContainerFormInput identifier=\"first\" title=\"First\"/><ContainerFormOption identifier=\"a\" title=\"A\"/>"
                + "<ContainerFormOption identifier=\"b\" title=\"B\"/><ContainerFormOption identifier=\"c\" title=\"C\"/>"
                + "<ContainerFormInput identifier=\"last\" title=\"Last\"/></ContainerFormCheckboxes></content>");
        host.perform("resume");

        int[] at = new int[2];
        AppHost.field(root(), "First").getLocationInWindow(at);
        // The bottom of First (its top plus its height) may not pass the top of option A;
        // likewise, C must end at or above the top of Last.
        assertTrue(at[1] + AppHost.field(root(), "First").getHeight() <= y("A"));
        AppHost.field(root(), "Last").getLocationInWindow(at);
        assertTrue(y("C") + view("C").getHeight() <= at[1]);
    }

    @Test
    public void packageThatFailsToUnpackIsDownloadedAgain() throws Exception {
        signIn();
        // The stub server is stopped so that the broken server below can take its port.
        stopServer();
        File project = new File(data, "projects/project-fair");
        write(new File(project, "project.json"), "{\"Timestamp\": 1766000000}");

        // A server whose package arrives cut short, and that answers nothing else.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the zip stream writes the entry and its central directory before the bytes are
        // taken.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("data.xml"));
            zip.write(Files.readAllBytes(new File(project, "content/data.xml").toPath()));
        }
        // Keeps only the first half of the archive, so the zip's central directory at the end is
        // lost and unpacking must fail.
        final byte[] cut = Arrays.copyOf(bytes.toByteArray(), bytes.size() / 2);
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                new URL(host.app().get().getString(R.string.server_address)).getPort()), 0);
        broken.createContext("/", exchange -> {
            // A request body containing "IsFileRequest":true marks the package download itself.
            boolean file = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).contains("\"IsFileRequest\":true");
            boolean known = exchange.getRequestURI().getPath().equals("/RequestProjectPackage");
            // A response length of 0 makes HttpServer send a chunked body of any size.
            exchange.sendResponseHeaders(200, 0);
            // Unknown paths get StatusCode 4, and the project query gets StatusCode 0 with the new
            // timestamp. The file request gets a StatusCode 0 line followed by the cut archive.
            exchange.getResponseBody().write((!known ? "{\"StatusCode\":4}\n" : file ? "{\"StatusCode\":0}\n"
                    : "{\"StatusCode\":0,\"Timestamp\":1766000000}\n").getBytes(StandardCharsets.UTF_8));
            if (file)
                exchange.getResponseBody().write(cut);
            exchange.close();
        });
        broken.start();
        try {
            host.perform("resume");
        } finally {
            // Stopping in finally frees the port even if resume throws, since the stub server
            // starts on that port again below.
            broken.stop(0);
        }
        // The project keeps the sample timestamp, so the failed package is not taken as current
        // and the next resume fetches it again.
        assertEquals(1765900000, model().getProject().getTimestamp());

        write(new File(project, "content/data.xml"), "<content><ContainerFormInput identifier=\"company\" title=\"Company\"/></content>");
        // With a valid package served again, the second resume must download it and show the new
        // form.
        server = AppHost.startServer(data);
        host.perform("resume");
        assertEquals(Arrays.asList("company"), identifiers());
    }

    @Test
    public void tapOnFieldReachesTheField() throws Exception {
        signIn();
        EditText name = AppHost.field(root(), "Name");
        int[] at = new int[2];
        name.getLocationInWindow(at);
        float x = at[0] + name.getWidth() / 2f;
        float y = at[1] + name.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the field's center make a tap that travels
        // through the whole view tree.
        root().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        host.settle();

        assertTrue(name.isFocused());
        // The tap must focus the field without opening any further container.
        assertEquals(1, model().getOpenedContainers().size());
    }
}
