/*
 * Captures lead forms into a local database and uploads them in the background. Saving a form
 * checks its mandatory fields, writes a Leads row, one LeadsValues row per answered field and a
 * Resources row per photo, then calls synchronize, which queues photo uploads and lead requests on
 * the model's request list. Finished requests come back through the model's RequestCompleted
 * collection: success deletes the matching rows and queues what remains, while failure only
 * refreshes the project's isLeadsSyncing flag. A form's save and cancel commands are attached when
 * the form initializes and released when it disposes.
 */
package com.alsator.template.controller;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;

import com.content.ContentContainer;
import com.content.ContentHandler;
import com.alsator.template.R;
import com.alsator.template.commands.Command;
import com.alsator.template.globals.Dictionaries;
import com.alsator.template.globals.Globals;
import com.alsator.template.model.Database;
import com.alsator.template.model.Model;
import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.valueObjects.ContainerForm;
import com.alsator.template.valueObjects.ContainerFormBase;
import com.alsator.template.valueObjects.ContainerFormInput;
import com.alsator.template.valueObjects.ContainerFormOption;
import com.alsator.template.valueObjects.ContainerFormOptions;
import com.alsator.template.valueObjects.ContainerFormPhoto;
import com.alsator.template.valueObjects.ObservableCollection;
import com.alsator.template.valueObjects.RequestLead;
import com.alsator.template.valueObjects.RequestResourceUpload;
import com.google.gson.Gson;

import ftcore.FTMessageConverter;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LeadsHandler extends BaseHandler {

    /**
     * Cancel confirmation currently on screen, or null; either button clears it, and a pause
     * dismisses it.
     */
    private AlertDialog _alertViewFormCancel;

    public LeadsHandler(DataSource dataSource, Model model, Database database, Context context)
    {
        super(dataSource, model, database, context);
    }

    @Override
    public void initialize()
    {
        super.initialize();

        // Listens to the user for authentication changes and to the project and completed-request
        // collections; dispose removes the same three registrations before the base class tears
        // down.
        _model.getUser().addPropertyChangeListener(this);
        _model.getProject().addListener(this);
        _model.getRequestCompleted().addListener(this);
    }

    @Override
    public void dispose()
    {
        _model.getUser().removePropertyChangeListener(this);
        _model.getProject().removeListener(this);
        _model.getRequestCompleted().removeListener(this);

        super.dispose();
    }

    /**
     * Private methods
     */
    private void synchronize(boolean onlyUpdateState)
    {
        // With onlyUpdateState true nothing is queued and only the project flag is worked out; the
        // flag ends true when at least one photo file or lead row is still stored.
        boolean isLeadSynchronizing = false;

        // If a lead request or one of this handler's photo uploads is already queued, a batch is
        // in flight; returning here avoids queuing duplicates and leaves the syncing flag as it
        // was.
        for (Object object : _model.getRequests()) {
            if ((object instanceof RequestLead || (object instanceof RequestResourceUpload && ((RequestResourceUpload)object).isListener(this)))) {
                return;
            }
        }

        // Upload images
        ArrayList<ContentValues> rows = _database.selectRows("Resources");
        if (rows != null) {
            for (ContentValues values : rows) {
                String filePath = values.getAsString("fileName");
                // Resources rows hold only a file name, resolved against the photos directory; a
                // row whose file no longer exists is neither uploaded nor counted as pending.
                File photo = new File(Globals.directoryPhotos, filePath);
                if (photo.exists())
                {
                    if (!onlyUpdateState) {
                        RequestResourceUpload request = new RequestResourceUpload();
                        request.setUploadPath(photo);
                        // Carrying this handler as listener is what marks an upload as its own,
                        // both in the check above and in observableCollectionDidAddObject.
                        request.addPropertyChangeListener(this);
                        _model.getRequests().add(request);
                    }
                    isLeadSynchronizing = true;
                }
            }
        }

        // Upload leads
        // Note: always upload images before leads
        rows = _database.selectRows("Leads", new String[] { "identifier" });
        if (rows != null)
        {
            for (ContentValues values : rows)
            {
                // Each lead is rebuilt with all its answers; a row whose lookup returns null is
                // skipped and not counted as pending.
                RequestLead request = getRequestForLead(values.getAsString("identifier"));
                if (request != null)
                {
                    if (!onlyUpdateState) {
                        // Lead requests get no listener; their completion is recognised by type in
                        // the RequestCompleted collection.
                        _model.getRequests().add(request);
                    }
                    isLeadSynchronizing = true;
                }
            }
        }

        // Update model
        _model.getProject().setIsLeadsSyncing(isLeadSynchronizing);
    }

    private RequestLead getRequestForLead(String identifierLead)
    {
        // Reads the lead row by identifier and builds the request from it plus every LeadsValues
        // row pointing at it; returns null when no lead row matches.
        ArrayList<ContentValues> rows = _database.selectRows("Leads", "identifier='" + identifierLead + "'");
        if (rows != null && rows.size() != 0)
        {
            ContentValues values = rows.get(0);

            RequestLead request = new RequestLead();
            request.setIdentifier(values.getAsString("identifier"));
            request.setIdentifierProject(values.getAsString("identifierProject"));
            request.setIdentifierUser(values.getAsString("identifierUser"));
            request.setCreatedOn(values.getAsInteger("createdOn"));

            ArrayList<RequestLead.LeadValue> leadValues = new ArrayList<>();
            ArrayList<ContentValues> rowsLeadValues = _database.selectRows("LeadsValues", "identifierLead='" + identifierLead + "'");
            if (rowsLeadValues != null) {
                for (ContentValues valuesLeadValue : rowsLeadValues) {
                    // LeadValue is an inner class, so each value is created through the request
                    // that owns it.
                    RequestLead.LeadValue leadValue = request.new LeadValue();
                    leadValues.add(leadValue);
                    leadValue.setIdentifierQuestion(valuesLeadValue.getAsString("identifierQuestion"));
                    leadValue.setValue(valuesLeadValue.getAsString("value"));
                }
            }
            request.setValues(leadValues);

            return request;
        }

        return null;
    }

    private void formSave(final ContainerForm form)
    {
        // The fresh GUID keys the lead row, its LeadsValues rows and the name of its .lead file.
        String identifier = baseHandlerCreateGUID();
        ContentValues values = new ContentValues();
        values.put("identifier", identifier);
        values.put("identifierProject", _model.getProject().getIdentifier());
        values.put("identifierUser", _model.getUser().getIdentifier());
        // Milliseconds divided by 1000 give whole seconds, cast to int for storage; for example
        // 1,234,567 ms becomes 1234.
        values.put("createdOn", (int)(new Date().getTime() / 1000));
        _database.saveRow("Leads", values);

        Gson gson = new Gson();
        // Walks every container under the form; types other than photo, options and input leave
        // value null and store no answer row.
        for (ContentContainer container : ContentHandler.getAllContainerFromParent(form, ContentContainer.class))
        {
            String value = null;
            if (container instanceof ContainerFormPhoto) {
                if (((ContainerFormPhoto)container).getFilePathPhoto() != null) {
                    // Only the photo's file name is stored, both as the answer and as a Resources
                    // row that synchronize later resolves against the photos directory.
                    value = ((ContainerFormPhoto) container).getFilePathPhoto().getName();
                    ContentValues valuesResource = new ContentValues();
                    valuesResource.put("fileName", value);
                    _database.saveRow("Resources", valuesResource);
                }
            } else if (container instanceof ContainerFormOptions) {
                // An options answer is one JSON object: each selected option identifier maps to
                // true and each child input with text maps to that text, so selections "a" and "b"
                // plus input "other" holding "x" give {"a":true,"b":true,"other":"x"}, with key
                // order following the HashMap.
                HashMap<String, Object> dictValues = new HashMap<>();

                if (((ContainerFormOptions)container).getOptionsSelected() != null) {
                    for (ContainerFormOption option : ((ContainerFormOptions) container).getOptionsSelected()) {
                        dictValues.put(option.getIdentifier(), true);
                    }
                }

                for (ContentContainer subContainer : ((ContainerFormOptions)container).getChildren()) {
                    if (subContainer instanceof ContainerFormInput) {
                        ContainerFormInput inputContainer = (ContainerFormInput) subContainer;
                        if (inputContainer.getText() != null) {
                            dictValues.put(inputContainer.getIdentifier(), inputContainer.getText());
                        }
                    }
                }

                value = gson.toJson(dictValues);
            } else if (container instanceof ContainerFormInput) {
                value = ((ContainerFormInput)container).getText();
            }

            if (value != null) {
                ContentValues valuesLeadValue = new ContentValues();
                valuesLeadValue.put("identifierLead", identifier);
                valuesLeadValue.put("identifierQuestion", container.getIdentifier());
                valuesLeadValue.put("value", value);
                _database.saveRow("LeadsValues", valuesLeadValue);
            }

            // Runs once per container, rebuilding the request from the rows saved so far and
            // rewriting identifier.lead, so the file from the last pass holds every answer.
            RequestLead request = getRequestForLead(identifier);
            if (request != null) {
                FTMessageConverter messageConverter = new FTMessageConverter();
                String string = messageConverter.convertMessageToString(request);
                File file = new File(Globals.directoryLeads, identifier + ".lead");
                // The request is serialized by FTMessageConverter; a write error is caught and
                // leaves the lead stored in the database only.
                try (FileOutputStream outputStream = new FileOutputStream(file)) {
                    outputStream.write(string.getBytes());
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Protected methods
     */
    @Override
    protected void baseHandlerContainerInitialize(final ContainerBase container, boolean fromResume) {
        super.baseHandlerContainerInitialize(container, fromResume);

        if (container instanceof ContainerForm) {
            ContainerForm formContainer = (ContainerForm) container;

            // Both commands carry the form as their context, which is how commandExecute finds the
            // form they belong to.
            formContainer.setCommandSave(new Command(this, container));
            formContainer.setCommandCancel(new Command(this, container));
        }
    }

    @Override
    protected void baseHandlerContainerDispose(ContainerBase container, boolean fromSuspend) {
        super.baseHandlerContainerDispose(container, fromSuspend);

        if (container instanceof ContainerForm) {
            ContainerForm formContainer = (ContainerForm) container;

            // Each command is released and then unset, so a disposed form holds no commands of
            // this handler.
            baseHandlerCommandDispose(formContainer.getCommandSave());
            formContainer.setCommandSave(null);

            baseHandlerCommandDispose(formContainer.getCommandCancel());
            formContainer.setCommandCancel(null);
        }
    }

    @Override
    public void applicationDidResume() {
        super.applicationDidResume();

        // Every resume retries whatever uploads are still stored.
        synchronize(false);
    }

    @Override
    public void applicationDidPause() {
        super.applicationDidPause();

        if (_alertViewFormCancel != null)
        {
            // Dismissed so no dialog outlives the pause; the next cancel builds a new one.
            _alertViewFormCancel.dismiss();
            _alertViewFormCancel = null;
        }
    }

    @Override
    public boolean commandExecute(Command command, Object sender, boolean simulate) {

        if (command.getContext() instanceof ContainerForm) {
            final ContainerForm formContainer = (ContainerForm) command.getContext();

            if (command == formContainer.getCommandSave()) {
                if (!simulate) {
                    // Ends up holding the first mandatory field left empty: a photo without a
                    // file, options with none selected, or input whose text is null or empty.
                    ContainerBase mandatoryContainer = null;

                    // The inner scan covers every form field under the form, and the outer loop
                    // ends as soon as one missing field has been found.
                    for (int idx = 0; idx < formContainer.getChildren().size() && mandatoryContainer == null; ++idx) {
                        if (simulate && sender instanceof Integer && idx == ((Integer) sender) + 1) {
                            // Stop early when simulating
                            return true;
                        }

                        for (ContainerFormBase formBase : ContentHandler.getAllContainerFromParent(formContainer, ContainerFormBase.class)) {
                            if (!formBase.isMandatory()) {
                                continue;
                            }

                            if (formBase instanceof ContainerFormPhoto) {
                                ContainerFormPhoto photoContainer = (ContainerFormPhoto) formBase;
                                if (photoContainer.getFilePathPhoto() == null) {
                                    mandatoryContainer = formBase;
                                    break;
                                }

                            } else if (formBase instanceof ContainerFormOptions) {
                                ContainerFormOptions optionsContainer = (ContainerFormOptions) formBase;

                                if (optionsContainer.getOptionsSelected() == null ||
                                        optionsContainer.getOptionsSelected().size() == 0) {
                                    mandatoryContainer = formBase;
                                    break;
                                }

                            } else if (formBase instanceof ContainerFormInput) {
                                ContainerFormInput textContainer = (ContainerFormInput) formBase;

                                if (textContainer.getText() == null || textContainer.getText().length() == 0) {
                                    mandatoryContainer = formBase;
                                    break;
                                }
                            }
                        }
                    }

                    if (mandatoryContainer != null) {
                        new AlertDialog.Builder(_context)
                                .setIcon(R.mipmap.ic_launcher)
                                .setTitle(R.string.lead_mandatoryfieldmissing_dialog_title)
                                .setMessage(String.format(Locale.getDefault(),
                                        Dictionaries.get(R.string.lead_mandatoryfieldmissing_dialog_message),
                                        mandatoryContainer.getTitle() != null ? (mandatoryContainer.getTitle()) : "???"))
                                .setPositiveButton(R.string.lead_mandatoryfieldmissing_button_ok, null)
                                .show();

                        // Returning false skips the base handling and leaves the form filled so
                        // the user can complete it.
                        return false;
                    } else {
                        // Order matters: the rows are saved first, the cancel command with sender
                        // false then clears the fields without asking, and synchronize queues the
                        // new lead for upload.
                        formSave(formContainer);

                        new AlertDialog.Builder(_context)
                                .setIcon(R.mipmap.ic_launcher)
                                .setTitle(R.string.lead_saved_dialog_title)
                                .setMessage(R.string.lead_saved_dialog_message)
                                .setPositiveButton(R.string.lead_saved_dialog_button_ok, null)
                                .show();

                        formContainer.getCommandCancel().execute(false);

                        synchronize(false);
                    }
                }

            } else if (command == formContainer.getCommandCancel()) {
                if (!simulate) {
                    // Sender false means reset now, clearing photos, selected options and input
                    // text without a prompt; any other sender shows the confirmation first.
                    if (sender instanceof Boolean && !((Boolean) sender)) {
                        for (ContainerFormBase formBase : ContentHandler.getAllContainerFromParent(formContainer, ContainerFormBase.class)) {
                            if (formBase instanceof ContainerFormPhoto) {
                                ContainerFormPhoto photoContainer = (ContainerFormPhoto) formBase;
                                photoContainer.setFilePathPhoto(null);

                            } else if (formBase instanceof ContainerFormOptions) {
                                ContainerFormOptions optionsContainer = (ContainerFormOptions) formBase;
                                // Options are reset to an empty list rather than null; the save
                                // check treats both as nothing selected.
                                optionsContainer.setOptionsSelected(new ArrayList<ContainerFormOption>());

                            } else if (formBase instanceof ContainerFormInput) {
                                ContainerFormInput textContainer = (ContainerFormInput) formBase;
                                textContainer.setText(null);
                            }
                        }
                    } else {
                        _alertViewFormCancel = new AlertDialog.Builder(_context)
                                .setIcon(R.mipmap.ic_launcher)
                                .setTitle(R.string.lead_cancel_dialog_title)
                                .setMessage(R.string.lead_cancel_dialog_message)
                                .setNegativeButton(R.string.lead_cancel_dialog_button_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        _alertViewFormCancel = null;
                                    }
                                })
                                .setPositiveButton(R.string.lead_cancel_dialog_button_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        _alertViewFormCancel = null;
                                        // Confirming runs cancel again with false, which takes the
                                        // reset branch above.
                                        formContainer.getCommandCancel().execute(false);
                                    }
                                })
                                .show();

                        // Returning false while the dialog is up skips the base handling; the
                        // reset happens only on confirmation.
                        return false;
                    }
                }
            }
        }

        return super.commandExecute(command, sender, simulate);
    }

    @Override
    public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object newObject) {
        super.observableCollectionDidAddObject(collection, newObject);

        // Only completions in RequestCompleted are handled here; additions to other observed
        // collections pass through.
        if (collection != _model.getRequestCompleted()) {
            return;
        }

        if (newObject instanceof RequestLead) {
            // Lead completions are taken out of the collection so each is handled once.
            collection.remove(newObject);

            RequestLead request = (RequestLead) newObject;
            // Status code 0 counts as success: the lead and its answers are deleted and
            // synchronize queues the next pending items. Any other outcome keeps the rows and only
            // refreshes the syncing flag, so the retry waits for the next synchronize(false), such
            // as on resume, after a save or after another successful upload.
            if (request.getResponse() != null && request.getResponse().getStatusCode() == 0) {
                _database.deleteRows("LeadsValues", "identifierLead='" + request.getIdentifier() + "'");
                _database.deleteRows("Leads", "identifier='" + request.getIdentifier() + "'");
                synchronize(false);
            } else {
                synchronize(true);
            }
        } else if (newObject instanceof RequestResourceUpload) {
            RequestResourceUpload request = (RequestResourceUpload) newObject;
            // Uploads queued by other handlers are left in the collection for them.
            if (!request.isListener(this)) {
                return;
            }

            collection.remove(request);
            request.removePropertyChangeListener(this);

            if (request.getResponse() != null && request.getResponse().getStatusCode() == 0) {
                // The Resources row is matched by the uploaded file's name, the same value
                // formSave stored.
                _database.deleteRows("Resources", "fileName='" + request.getUploadPath().getName() + "'");
                synchronize(false);
            } else {
                synchronize(true);
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent changes) {
        super.propertyChange(changes);

        if (changes.getSource() == _model.getUser()) {
            if (changes.getPropertyName() == "isAuthenticated") {
                // When the user signs out while a form is on top of the opened containers, its
                // cancel runs with sender false and clears the form without a prompt.
                if (!_model.getUser().isAuthenticated()) {
                    if (_model.getOpenedContainers().peek() instanceof ContainerForm) {
                        ((ContainerForm) _model.getOpenedContainers().peek()).getCommandCancel().execute(false);
                    }
                }
            }
        }
    }
}
