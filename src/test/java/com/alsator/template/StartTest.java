/*
 * A first launch with no account shows the header image, a green sync dot, Save and Cancel in one
 * row, and a sign-in dialog with Mail, Password and Login. Back then finishes the activity.
 */
package com.alsator.template;

import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {

    @Test
    public void newUserSeesHeaderEmptyFormSyncDotAndSignInDialogAndBackCloses() throws Exception {
        MainActivity activity = host.start();

        String screen = host.screen("start");
        assertTrue(screen, screen.contains("image header"));
        assertTrue(screen, screen.contains("green sync dot"));

        int[] save = new int[2];
        int[] cancel = new int[2];
        view("Save").getLocationInWindow(save);
        view("Cancel").getLocationInWindow(cancel);
        // Same vertical position, and Cancel starts at or after Save's right edge, so the two sit
        // side by side without overlapping.
        assertEquals(save[1], cancel[1]);
        assertTrue(cancel[0] >= save[0] + view("Save").getWidth());

        View dialog = dialog().getWindow().getDecorView();
        assertNotNull(AppHost.field(dialog, "Mail"));
        assertNotNull(AppHost.field(dialog, "Password"));
        assertNotNull(AppHost.find(dialog, "Login"));

        assertFalse(activity.isFinishing());
        host.perform("back");
        // Back while the sign-in dialog is up finishes the whole activity.
        assertTrue(activity.isFinishing());
    }
}
