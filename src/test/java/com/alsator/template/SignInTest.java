/*
 * Signs in against the running server and checks each outcome. It covers the loading overlay shown
 * while authenticating, the Users and Projects rows written on success, and refused credentials
 * that leave the dialog up and store nothing. It also covers the login check made on resume. The
 * tests watch the model's user through a PropertyChangeListener and read the database tables
 * directly.
 */
package com.alsator.template;

import android.content.ContentValues;
import android.view.View;
import android.widget.ProgressBar;

import com.alsator.template.valueObjects.ContainerFormInput;

import org.junit.Test;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTestCase {

    @Test
    public void signInShowsOverlayStoresAccountAndLastsAfterRestart() throws Exception {
        host.start();
        // The overlay is the parent of the first ProgressBar in the layout. Its visibility is read
        // inside the listener, so that each event records whether the overlay was visible at that
        // moment.
        final View overlay = (View) AppHost.find(root(), ProgressBar.class, 0).getParent();
        final ArrayList<String> shown = new ArrayList<>();
        model().getUser().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // An entry reads like "isAuthenticating true true": the property name, its new
                // value, and whether the overlay is visible.
                shown.add(event.getPropertyName() + " " + event.getNewValue() + " " + (overlay.getVisibility() == View.VISIBLE));
            }
        });
        AppHost.login("anna@example.com", "fair2026");
        host.settle();

        // The overlay must already show when isAuthenticating turns true and be hidden when it
        // turns false. The whole list is the failure message, so that a failure shows what was
        // recorded.
        assertTrue(shown.toString(), shown.contains("isAuthenticating true true"));
        assertTrue(shown.toString(), shown.contains("isAuthenticating false false"));
        assertNull(dialog());
        ArrayList<ContentValues> users = database().selectRows("Users");
        // A success stores exactly one user, with the server's identifier and the mail, plus a
        // Projects row for the account's project.
        assertEquals(1, users.size());
        assertEquals("user-anna", users.get(0).getAsString("identifier"));
        assertEquals("anna@example.com", users.get(0).getAsString("mail"));
        assertEquals("project-fair", database().selectRows("Projects").get(0).getAsString("identifier"));

        host.perform("restart");
        assertNull(dialog());
        // The stored account must survive a restart: no sign-in dialog, and the user is still
        // authenticated.
        assertTrue(model().getUser().isAuthenticated());
    }

    @Test
    public void wrongPasswordUnknownMailAndEmptyFieldsAskAgainAndStoreNothing() throws Exception {
        host.start();
        // Three failures: a wrong password, an unknown mail, and both fields empty. Each must give
        // the same login-again message and leave both tables empty.
        String[][] attempts = {{"anna@example.com", "wrong"}, {"nobody@example.com", "fair2026"}, {"", ""}};
        for (String[] attempt : attempts) {
            AppHost.login(attempt[0], attempt[1]);
            host.settle();
            assertNotNull(dialog());
            assertEquals(host.app().get().getString(R.string.user_set_login_again), dialogMessage());
            assertEquals(0, database().selectRows("Users").size());
            assertEquals(0, database().selectRows("Projects").size());
        }
    }

    @Test
    public void resumeChecksTheLogin() throws Exception {
        signIn();
        host.perform("restart");

        // Same identifiers: stays signed in.
        host.perform("resume");
        assertNull(dialog());
        // The resume check leaves the single user row as it was.
        assertEquals(1, database().selectRows("Users").size());

        // Server not running: stays signed in.
        stopServer();
        host.perform("resume");
        assertNull(dialog());
        assertTrue(model().getUser().isAuthenticated());

        // The account moved to another project: signed out, form cleared, sign-in dialog.
        File accounts = new File(data, "accounts.json");
        // After this edit the account's project on the server no longer matches the project stored
        // on the device.
        write(accounts, read(accounts).replace("\"user-anna\", \"IdentifierProject\": \"project-fair\"",
                "\"user-anna\", \"IdentifierProject\": \"project-expo\""));
        server = AppHost.startServer(data);
        // Text typed before the resume must be wiped from both the model's container and the
        // on-screen Name field when the user is signed out.
        host.perform("type Name Anna");
        host.perform("resume");
        assertNotNull(dialog());
        assertEquals(0, database().selectRows("Users").size());
        assertEquals(0, database().selectRows("Projects").size());
        assertNull(container(ContainerFormInput.class, "name").getText());
        assertEquals("", AppHost.field(root(), "Name").getText().toString());
    }
}
