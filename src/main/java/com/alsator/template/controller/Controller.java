package com.alsator.template.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.alsator.template.globals.Dictionaries;
import com.alsator.template.globals.Globals;
import com.alsator.template.model.Database;
import com.alsator.template.model.Model;
import com.alsator.template.valueObjects.ContainerForm;
import com.alsator.template.valueObjects.Version;
import com.alsator.template.view.styles.Styles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Class holding all functionality for the application.
 */
public class Controller extends BaseHandler implements BaseHandler.DataSource {
    // Fields
    // ------
    private static final String SettingsKeyLastApplicationVersion = "ControllerLastApplicationVersion";

    // Properties
    private ArrayList<BaseHandler> _handlers;


    // Constructor and destructor
    // --------------------------
    public Controller(Model model, Database database, Context context) {
        // `this` cannot be passed before the super constructor finishes, so null is passed and
        // replaced on the next line.
        super(null, model, database, context); // Data source is set after the super constructor
        _dataSource = this; // The controller is the data source for all handlers

        // Initialize globalization properties
        Dictionaries.initialize(context);

        // Initialize globals
        Globals.initialize(context);

        // Initialize styles
        Styles.initialize(context);

        // Create folder for files
        if (!Globals.directoryFiles.exists()) {
            try {
                // Failures are ignored, so the folder may still be missing afterwards.
                Globals.directoryFiles.mkdirs();
            } catch (Exception ex) {
            }
        }

        // Create folder for photos
        if (!Globals.directoryPhotos.exists()) {
            try {
                Globals.directoryPhotos.mkdirs();
            } catch (Exception ex) {
            }
        }

        // Create folder for leads
        if (!Globals.directoryLeads.exists()) {
            try {
                Globals.directoryLeads.mkdirs();
            } catch (Exception ex) {
            }
        }

        // Set resource paths
        _model.getProject().setDirectoryContent(Globals.directoryContent);
        // These paths are derived from the content directory, so setDirectoryContent must run
        // first.
        _model.getProject().setFilePathPackage(new File(_model.getProject().getDirectoryContent(), "data.exp"));
        _model.getProject().setFilePathData(new File(_model.getProject().getDirectoryContent(), "data.xml"));
        _model.getProject().setFilePathTemplate(new File(_model.getProject().getDirectoryContent(), "system.xml"));

        // Create and register all handlers in order
        _handlers = new ArrayList<>();
        // This order is significant: lifecycle, update and create notifications follow it, and in
        // selection the first accepting handler wins.
        _handlers.add(new PermissionsHandler(this, model, database, context));
        _handlers.add(new NavigationHandler(this, model, database, context));
        _handlers.add(new InterfaceHandler(this, model, database, context));
        _handlers.add(new UpdateHandler(this, model, database, context));
        _handlers.add(new DataHandler(this, model, database, context));
        _handlers.add(new UserHandler(this, model, database, context));
        _handlers.add(new LeadsHandler(this, model, database, context));
        _handlers.add(new PhotoHandler(this, model, database, context));

        // Create and push initial container
        _model.getOpenedContainers().push(containerCreate(new ContainerForm()));

        // Initialize all handlers
        for (BaseHandler h : _handlers) {
            // Runs after the initial container has been created and pushed, so handlers already
            // see it on the stack.
            h.initialize();
        }

        // Detect if application has been updated
        checkApplicationUpdate();
    }

    /**
     * Dispose controller.
     */
    public void dispose() {
        // Dispose handlers
        for (BaseHandler h : _handlers) {
            // Handlers are disposed before super.dispose clears _dataSource. After this,
            // baseHandlerGetHandlers returns null.
            h.dispose();
        }
        _handlers.clear();
        _handlers = null;

        super.dispose();
    }

    /**
     * Checks if application has been updated.
     */
    private void checkApplicationUpdate() {
        // Load application preferences
        SharedPreferences preferences = _context.getSharedPreferences(SharedPreferencesKey, Context.MODE_PRIVATE);
        // Null on the first launch, which is reported to handlers as a null previous version.
        String preferenceApplicationVersion = preferences.getString(SettingsKeyLastApplicationVersion, null);

        // Check if the version has changed
        if (preferenceApplicationVersion == null || !preferenceApplicationVersion.equals("2.1.0.3")) {
            // Notify handlers
            for (BaseHandler h : _handlers) {
                // Notify about application update
                h.applicationDidUpdate(createVersionFromString(preferenceApplicationVersion), createVersionFromString("2.1.0.3"));
            }

            // Update application version
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(SettingsKeyLastApplicationVersion, "2.1.0.3");
            // The version is stored only after all handlers were notified, so an exception in a
            // handler leaves the update to be reported again on the next launch.
            editor.commit();
        }
    }

    /**
     * Create a version object from a version string.
     */
    private Version createVersionFromString(String version) {
        // Check if version is null
        if (version == null)
            return null;

        // Split version and match to version
        String[] parts = version.split("\\.");
        int revision = parts.length >= 4 ? Integer.parseInt(parts[3]) : 0;
        int build = parts.length >= 3 ? Integer.parseInt(parts[2]) : 0;
        int minor = parts.length >= 2 ? Integer.parseInt(parts[1]) : 0;
        int major = parts.length >= 1 ? Integer.parseInt(parts[0]) : 0;

        return new Version(major, minor, build, revision);
    }


    // Callbacks
    // ---------
    @Override
    public void applicationDidStart() {
        super.applicationDidStart();

        // Notify all handlers about 'applicationDidStart'
        for (BaseHandler h : _handlers) {
            h.applicationDidStart();
        }
    }

    @Override
    public void applicationDidResume() {
        super.applicationDidResume();

        // Notify all handlers about 'applicationDidResume'
        for (BaseHandler h : _handlers) {
            h.applicationDidResume();
        }
    }

    @Override
    public void applicationDidPause() {
        super.applicationDidPause();

        // Notify all handlers about 'applicationDidPause'
        for (BaseHandler h : _handlers) {
            h.applicationDidPause();
        }
    }

    @Override
    public void applicationDidStop() {
        super.applicationDidStop();

        // Notify all handlers about 'applicationDidStop'
        for (BaseHandler h : _handlers) {
            h.applicationDidStop();
        }
    }

    /**
     * Return the list of handlers in the controller.
     */
    @Override
    public List<BaseHandler> baseHandlerGetHandlers()
    {
        // Returns the live list rather than a copy, so callers iterating it must not modify it.
        return _handlers;
    }
}
