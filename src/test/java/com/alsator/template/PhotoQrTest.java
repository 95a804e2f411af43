/*
 * Drives the photo and QR-code fields of a signed-in form through scripted host actions and the
 * Robolectric shadow of the main activity. The photo test follows one field through a camera
 * permission request, a cancelled capture, a failed one, a taken photo, its removal, and a save
 * that must upload the file before the lead completes. A second test checks that refusing the
 * permission starts nothing. The QR test returns a scan result the way the scanner screen does. It
 * checks trimming and the clearing after a save, then edits the project's XML so that an empty
 * mandatory badge blocks the save.
 */
package com.alsator.template;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.alsator.template.globals.Globals;
import com.alsator.template.valueObjects.ContainerFormPhoto;
import com.alsator.template.valueObjects.ContainerQRCode;
import com.alsator.template.valueObjects.ObservableCollection;
import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoQrTest extends AppTestCase {

    @Test
    public void photoIsAskedTakenShownRemovedAndUploadedBeforeTheLead() throws Exception {
        MainActivity activity = signIn();
        ShadowActivity shadow = shadowOf(activity);
        host.perform("tap icon_photo");
        // The camera permission is requested first, and no activity is started until the user
        // answers.
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
        assertNull(AppHost.started(shadow));

        host.perform("grant");
        Intent camera = AppHost.started(shadow).intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture writes to a fixed temporary file behind a content URI. The path the field
        // keeps afterwards lies in Globals.directoryPhotos instead.
        assertEquals("content://com.alsator.template.provider/files/image_temp.jpg",
                camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());

        // receiveResult hands the result straight back to the activity. A cancelled capture must
        // leave the field's file null.
        shadow.receiveResult(camera, android.app.Activity.RESULT_CANCELED, null);
        assertNull(container(ContainerFormPhoto.class, "card").getFilePathPhoto());

        // A picture that can't be copied leaves the field empty.
        host.perform("tap icon_photo");
        shadow.receiveResult(AppHost.started(shadow).intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertNull(container(ContainerFormPhoto.class, "card").getFilePathPhoto());
        // After the failed copy the screen still offers the photo icon, not a remove button.
        assertTrue(host.screen("").contains("image icon_photo"));
        host.perform("tap icon_photo");
        host.perform("photo");
        ContainerFormPhoto card = container(ContainerFormPhoto.class, "card");
        // After the "photo" action the field holds an existing file in Globals.directoryPhotos.
        // The screen then replaces the icon with a "photo at" line and a remove button.
        assertEquals(Globals.directoryPhotos, card.getFilePathPhoto().getParentFile());
        assertTrue(card.getFilePathPhoto().isFile());
        assertTrue(host.screen("").contains("\nphoto at"));
        assertTrue(host.screen("").contains("image button_remove"));

        host.perform("tap button_remove");
        // Removing clears the path on the same card object, and the screen returns to the icon
        // with no "photo at" line.
        assertNull(card.getFilePathPhoto());
        assertTrue(host.screen("").contains("image icon_photo"));
        assertFalse(host.screen("").contains("\nphoto at"));

        host.perform("tap icon_photo");
        host.perform("photo");
        // The name is kept now so that it can be compared with the server's stored file and the
        // lead's value after the save.
        String fileName = card.getFilePathPhoto().getName();
        fillMandatoryFields();
        final ArrayList<String> completed = new ArrayList<>();
        // Records the class name of each request added to the model's completed collection, in the
        // order they finish. Removals do not matter here, so that callback is empty.
        model().getRequestCompleted().addListener(new ObservableCollection.IObservableCollectionListener<Object>() {
            @Override
            public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object element) {
                completed.add(element.getClass().getSimpleName());
            }

            @Override
            public void observableCollectionDidRemoveObject(ObservableCollection<Object> collection, Object element) {
            }
        });
        host.perform("tap Save");

        // The upload must complete before the lead request. The server then holds the photo under
        // received/photos, and the lead's "card" value is the bare file name, not a path.
        assertEquals(Arrays.asList("RequestResourceUpload", "RequestLead"), completed);
        assertTrue(new File(data, "received/photos/" + fileName).isFile());
        assertEquals(fileName, receivedValues().get("card"));
    }

    @Test
    public void refusedPermissionStartsNoCamera() throws Exception {
        MainActivity activity = signIn();
        host.perform("tap icon_photo");
        host.perform("refuse");

        // After a refusal nothing is started, the field stays null and the photo icon is still
        // shown.
        assertNull(AppHost.started(shadowOf(activity)));
        assertNull(container(ContainerFormPhoto.class, "card").getFilePathPhoto());
        assertTrue(host.screen("").contains("image icon_photo"));
    }

    @Test
    public void scannedQrCodeIsTrimmedSavedClearedAndRequiredWhenMandatory() throws Exception {
        MainActivity activity = signIn();
        host.perform("tap icon_qr");
        host.perform("grant");
        // Granting starts the zxing CaptureActivity. Its answer is RESULT_OK with the text in the
        // SCAN_RESULT extra, padded here with spaces and a newline.
        Intent scanner = AppHost.started(shadowOf(activity)).intent;
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(activity).receiveResult(scanner, android.app.Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "  BADGE-42 \n"));
        ContainerQRCode badge = container(ContainerQRCode.class, "badge");
        // Leading and trailing whitespace is trimmed, so "  BADGE-42 \n" is stored as "BADGE-42".
        assertEquals("BADGE-42", badge.getText());

        // The scan command takes scanned text only.
        assertFalse(badge.getCommandScan().canExecute(Uri.parse("content://x")));

        fillMandatoryFields();
        host.perform("tap Save");
        // A successful save clears the field, while the lead the server received keeps the trimmed
        // value.
        assertNull(badge.getText());
        assertEquals("BADGE-42", receivedValues().get("badge"));

        // A mandatory QR code needs a value before the lead saves.
        File project = new File(data, "projects/project-fair");
        // Both the project's Timestamp and its data.xml change before the resume, and the Badge
        // element gains mandatory="true". The next save must then stop on the empty badge.
        write(new File(project, "project.json"), "{\"Timestamp\": 1766000000}");
        File content = new File(project, "content/data.xml");
        write(content, read(content).replace("title=\"Badge\"", "title=\"Badge\" mandatory=\"true\""));
        host.perform("resume");
        fillMandatoryFields();
        host.perform("tap Save");
        assertEquals("Please fill in the field \"Badge\".", dialogMessage());
        // The refused save leaves the badge field in place on the form.
        assertNotNull(container(ContainerQRCode.class, "badge"));
    }
}
