/*
 * Abstract base for the controller's handlers, with empty defaults for lifecycle, container,
 * observer, command and permission callbacks that subclasses override as needed. The container
 * helpers reach every handler through the list that `_dataSource` returns, so the data source must
 * be set before any of them is called. A permission request registers this handler as the shared
 * activity's single result listener. When the activity forwards the result,
 * `onRequestPermissionsResult` clears that listener and reports each permission through
 * `baseHandlerPermissionResult`. After `dispose` the shared references are null, so the helpers
 * that use them must not run.
 */
package com.alsator.template.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.alsator.template.MainActivity;
import com.alsator.template.commands.Command;
import com.alsator.template.model.Database;
import com.alsator.template.model.Model;
import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.valueObjects.Observable;
import com.alsator.template.valueObjects.ObservableCollection;
import com.alsator.template.valueObjects.ObservableStack;
import com.alsator.template.valueObjects.Version;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.UUID;

/**
 * Base handler class.
 */
public abstract class BaseHandler implements
        Command.DataSource,
        ObservableCollection.IObservableCollectionListener<Object>,
        ObservableStack.IObservableStackListener<ContainerBase>,
        Observable.IObservableListener,
        PropertyChangeListener,
        MainActivity.MainActivityResultListener
{
    // Fields
    // ------
    protected final static String SharedPreferencesKey = "BaseHandlerSharedPreferencesKey";

    // Properties
    protected DataSource _dataSource;
    protected Model _model;
    protected Database _database;
    protected Context _context;


    // Constructor and destructor
    // --------------------------
    public BaseHandler(DataSource dataSource, Model model, Database database, Context context) {
        // Set properties
        _dataSource = dataSource;
        _model = model;
        _database = database;
        _context = context;
    }


    /**
     * Only drops the references: the model, database and context are passed in, and disposing them
     * is left to whoever created them.
     */
    public void dispose() {
        _dataSource = null;
        _model = null;
        _database = null;
        _context = null;
    }


    /**
     * Dispose command.
     */
    protected void baseHandlerCommandDispose(Command command) {
        // Check command
        if (command == null)
            return;

        // Dispose command
        command.dispose();
    }

    /**
     * Creates an unique identifier.
     */
    protected String baseHandlerCreateGUID() {
        // Gives a random UUID in its standard 36-character hyphenated text form.
        return UUID.randomUUID().toString();
    }


    /**
     * Check if a container can be selected by all handlers.
     */
    protected boolean baseHandlerContainerCanSelectAll(ContainerBase container) {
        // Every handler must agree, and the first refusal ends the loop. With the default
        // `baseHandlerContainerCanSelect`, which returns true, only overriding handlers can make
        // this false; an empty list gives true.
        for (BaseHandler h : _dataSource.baseHandlerGetHandlers())
            if (!h.baseHandlerContainerCanSelect(container))
                return false;

        return true;
    }

    /**
     * Try to select a container by all handlers.
     */
    protected boolean baseHandlerContainerSelectAll(ContainerBase container) {
        // Unlike the check above, the first handler that accepts wins and later handlers are not
        // asked. False means no handler took the container, which is the outcome when none
        // override `baseHandlerContainerSelect`.
        for (BaseHandler h : _dataSource.baseHandlerGetHandlers()) {
            if (h.baseHandlerContainerSelect(container)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Notify all handlers that a container is created.
     */
    public ContainerBase containerCreate(ContainerBase container) {
        // Check container
        if (container != null) {
            // Notify all handlers
            for (BaseHandler h : _dataSource.baseHandlerGetHandlers()) {
                // Handlers are notified in the order the data source lists them.
                h.baseHandlerContainerCreate(container);
            }
        }

        // Returning the argument lets a caller create and register in one expression, as the
        // controller does when pushing the first container. A null container is returned without
        // notifying anyone.
        return container;
    }

    /**
     * Notify all handlers that a container is killed.
     */
    public void containerKill(ContainerBase container) {
        // Check container
        if (container == null)
            return;

        // Notify all handlers
        for (BaseHandler h : _dataSource.baseHandlerGetHandlers()) {
            // Same fan-out as creation, in list order; a null container is ignored.
            h.baseHandlerContainerKill(container);
        }
    }

    // Permissions
    // -----------

    /**
     * Checks if a specific permission is granted.
     */
    protected boolean baseHandlerPermissionIsGranted(String permission) {
        // Runtime permissions begin at API 23, so on older versions the install-time grant is
        // taken as granted.
        if (Build.VERSION.SDK_INT < 23)
            return true;

        // Needs `_context`, so this must not be called after `dispose`.
        return ContextCompat.checkSelfPermission(_context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests permission.
     */
    protected void baseHandlerPermissionRequest(String permission) {
        // The activity holds one listener, so this replaces any pending one. Request code 0 is
        // used for every request.
        MainActivity.getSharedActivity().setActivityResultListener(this);
        ActivityCompat.requestPermissions(MainActivity.getSharedActivity(), new String[] {permission}, 0);
    }

    /**
     * Requests permissions.
     */
    protected void baseHandlerPermissionRequest(String[] permissions) {
        // Same single-listener registration as the one-permission form.
        MainActivity.getSharedActivity().setActivityResultListener(this);
        ActivityCompat.requestPermissions(MainActivity.getSharedActivity(), permissions, 0);
    }


    // Initialization
    // --------------
    public void initialize() {
    }


    // Callbacks
    // ---------
    public void applicationDidStart() {

    }

    public void applicationDidResume() {
    }

    public void applicationDidPause() {
    }

    public void applicationDidStop() {
    }

    /**
     * The controller passes null as `previousVersion` when no version was saved before.
     */
    public void applicationDidUpdate(Version previousVersion, Version currentVersion) {
    }


    // View callbacks
    // --------------
    protected void baseHandlerContainerCreate(ContainerBase model) {
    }

    protected void baseHandlerContainerKill(ContainerBase model) {
    }

    protected void baseHandlerContainerInitialize(ContainerBase model, boolean animated) {
    }

    protected void baseHandlerContainerLoad(ContainerBase model, boolean animated) {
    }

    protected void baseHandlerContainerShow(ContainerBase model, boolean animated) {
    }

    protected void baseHandlerContainerHide(ContainerBase model, boolean animated) {
    }

    protected void baseHandlerContainerUnload(ContainerBase model, boolean animated) {
    }

    protected void baseHandlerContainerDispose(ContainerBase model, boolean animated) {
    }

    protected boolean baseHandlerContainerCanSelect(ContainerBase model) {
        return true;
    }

    /**
     * The default refuses selection, so `baseHandlerContainerSelectAll` moves on to the next
     * handler.
     */
    protected boolean baseHandlerContainerSelect(ContainerBase model) {
        return false;
    }


    // Observers
    // ---------
    @Override
    public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase element) {
    }

    @Override
    public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase element) {
    }

    @Override
    public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object element) {
    }

    @Override
    public void observableCollectionDidRemoveObject(ObservableCollection<Object> collection, Object element) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    @Override
    public void observablePropertyChanged(Observable instance, String propertyName, Object oldValue, Object newValue) {
    }


    // Data sources
    // ------------
    @Override
    public boolean commandExecute(Command command, Object parameter, boolean checkOnly) {
        // Returning true answers both `canExecute` checks and real runs, so a command whose data
        // source does not override this is always executable.
        return true;
    }

    protected void baseHandlerPermissionResult(String permission, boolean allowed) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The activity does not clear the listener after forwarding a permission result, so it is
        // cleared here; otherwise a later result would reach this handler again.
        MainActivity.getSharedActivity().setActivityResultListener(null);
        if (permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                // A permission counts as allowed only if a result exists at the same index and
                // equals `PERMISSION_GRANTED`. For example, two permissions with one result report
                // the second as denied.
                baseHandlerPermissionResult(permissions[i], grantResults != null && grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
        }
    }


    // Interfaces
    // ----------
    public interface DataSource {
        /**
         * The order of this list sets the order of every fan-out in this class.
         */
        List<BaseHandler> baseHandlerGetHandlers();
    }
}
