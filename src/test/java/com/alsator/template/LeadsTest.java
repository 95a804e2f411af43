/*
 * Drives the sample form through the app host: typing, ticking and picking must reach the field
 * containers. Saving must check mandatory fields, store the lead, upload it once the server
 * answers and then delete it, and a lead saved offline must upload on the next resume. Cancel must
 * ask before it clears the form.
 */
package com.alsator.template;

import android.view.View;

import com.alsator.template.globals.Globals;
import com.alsator.template.valueObjects.ContainerFormCheckboxes;
import com.alsator.template.valueObjects.ContainerFormDropdown;
import com.alsator.template.valueObjects.ContainerFormInput;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LeadsTest extends AppTestCase {

    @Test
    public void typeTickAndChooseReachTheFields() throws Exception {
        signIn();
        host.perform("type Name Anna Smith");
        host.perform("type Notes Met at the booth");
        host.perform("tap Software");
        host.perform("tap Hardware");
        // Tapping Software a second time deselects it, so only Hardware stays selected.
        host.perform("tap Software");
        host.perform("type Other Robots");
        host.perform("pick Country France");

        assertEquals("Anna Smith", container(ContainerFormInput.class, "name").getText());
        assertEquals("Met at the booth", container(ContainerFormInput.class, "notes").getText());
        ContainerFormCheckboxes interests = container(ContainerFormCheckboxes.class, "interests");
        assertEquals(1, interests.getOptionsSelected().size());
        assertEquals("interest-hardware", interests.getOptionsSelected().get(0).getIdentifier());
        assertEquals("Robots", container(ContainerFormInput.class, "interest-other").getText());
        assertEquals("country-fr", container(ContainerFormDropdown.class, "country").getOptionsSelected().get(0).getIdentifier());
        // After the pick, the chosen France label is shown and the Country placeholder is not.
        assertTrue(view("France") != null && view("Country") == null);
        // The screen dump must list the active select icon as selected at x 180.
        assertTrue(host.screen("").contains("image icon_select_active (selected) at 180,"));
    }

    @Test
    public void saveWithMandatoryFieldEmptyNamesItAndStoresNothing() throws Exception {
        signIn();
        host.perform("type Name Anna Smith");
        // Mail is left empty, so the dialog must name that field, and no database row or upload
        // may exist.
        host.perform("tap Save");

        assertEquals("Please fill in the field \"Mail\".", dialogMessage());
        assertEquals(0, database().selectRows("Leads").size());
        assertEquals(0, database().selectRows("LeadsValues").size());
        assertEquals(0, receivedLeads().length);
    }

    @Test
    public void savedLeadIsStoredUploadedWithEveryValueAndDeleted() throws Exception {
        signIn();
        fillMandatoryFields();
        host.perform("type Other Robots");
        host.perform("type Notes Met at the booth");
        ((View) view("Save").getParent()).performClick();

        assertEquals(host.app().get().getString(R.string.lead_saved_dialog_message), dialogMessage());
        // Saving clears the form: the name text is back to null and no country is chosen.
        assertNull(container(ContainerFormInput.class, "name").getText());
        assertTrue(container(ContainerFormDropdown.class, "country").getOptionsSelected().isEmpty());
        assertEquals(1, database().selectRows("Leads").size());
        String identifier = database().selectRows("Leads").get(0).getAsString("identifier");
        // Six value rows belong to the one stored lead, and its .lead file is named after the
        // lead's identifier.
        assertEquals(6, database().selectRows("LeadsValues").size());
        assertTrue(new java.io.File(Globals.directoryLeads, identifier + ".lead").isFile());
        assertTrue(host.screen("").contains("red sync dot"));

        // Settling lets the upload run. Afterwards the server holds the lead, both tables are
        // empty and the sync dot is green.
        host.settle();
        assertEquals(1, receivedLeads().length);
        JsonObject lead = new Gson().fromJson(read(receivedLeads()[0]), JsonObject.class);
        assertEquals(identifier, lead.get("Identifier").getAsString());
        assertEquals("user-anna", lead.get("IdentifierUser").getAsString());
        HashMap<String, String> values = receivedValues();
        assertEquals("Anna Smith", values.get("name"));
        assertEquals("anna@corp.example", values.get("mail"));
        assertEquals("Met at the booth", values.get("notes"));
        // Both sides are parsed into JsonObjects, so key order in the interests answer does not
        // matter; the country answer, by contrast, is compared as exact text.
        assertEquals(new Gson().fromJson("{\"interest-software\":true,\"interest-other\":\"Robots\"}", JsonObject.class),
                new Gson().fromJson(values.get("interests"), JsonObject.class));
        assertEquals("{\"country-fr\":true}", values.get("country"));
        assertEquals(0, database().selectRows("Leads").size());
        assertEquals(0, database().selectRows("LeadsValues").size());
        assertTrue(host.screen("").contains("green sync dot"));
    }

    @Test
    public void leadSavedOfflineUploadsOnTheNextResume() throws Exception {
        signIn();
        // With the server stopped, the saved lead stays in the database and the sync dot stays red
        // until a server is back and resume retries the upload.
        stopServer();
        fillMandatoryFields();
        host.perform("tap Save");

        assertEquals(1, database().selectRows("Leads").size());
        assertTrue(host.screen("").contains("red sync dot"));

        server = AppHost.startServer(data);
        host.perform("resume");
        assertEquals(1, receivedLeads().length);
        assertEquals(0, database().selectRows("Leads").size());
        assertTrue(host.screen("").contains("green sync dot"));
    }

    @Test
    public void cancelAsksThenKeepsOrClearsEveryField() throws Exception {
        signIn();
        fillMandatoryFields();

        host.perform("tap Cancel");
        assertEquals(host.app().get().getString(R.string.lead_cancel_dialog_message), dialogMessage());
        // Cancel inside the dialog dismisses it and keeps every value.
        host.perform("tap Cancel");
        assertNull(dialog());
        assertEquals("Anna Smith", container(ContainerFormInput.class, "name").getText());
        assertEquals(1, container(ContainerFormCheckboxes.class, "interests").getOptionsSelected().size());

        host.perform("tap Cancel");
        host.perform("tap OK");
        for (String input : new String[] {"name", "mail", "interest-other"})
            assertEquals("", String.valueOf(container(ContainerFormInput.class, input).getText()).replace("null", ""));
        assertTrue(container(ContainerFormCheckboxes.class, "interests").getOptionsSelected().isEmpty());
        assertTrue(container(ContainerFormDropdown.class, "country").getOptionsSelected().isEmpty());
        assertEquals("", AppHost.field(root(), "Name").getText().toString());
        // The Country placeholder returns once no country is chosen.
        assertTrue(view("Country") != null);
    }
}
