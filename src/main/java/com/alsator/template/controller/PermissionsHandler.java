/*
 * Lets a container ask for a runtime permission through its permission command, whose sender is
 * the permission name. A permission already granted is reported straight back to the container;
 * otherwise the container is remembered and the request is passed on, and the result later arrives
 * in baseHandlerPermissionResult, which forwards it to that container.
 */
package com.alsator.template.controller;

import android.content.Context;

import com.alsator.template.commands.Command;
import com.alsator.template.model.Database;
import com.alsator.template.model.Model;
import com.alsator.template.valueObjects.ContainerBase;

public class PermissionsHandler extends BaseHandler {

    /**
     * Holds one container at a time; a newer request replaces it, and it is kept after a result
     * arrives.
     */
    private ContainerBase _containerRequestingPermission = null;

    public PermissionsHandler(DataSource dataSource, Model model, Database database, Context context)
    {
        super(dataSource, model, database, context);
    }

    /**
     * Protected methods
     */
    @Override
    protected void baseHandlerContainerInitialize(ContainerBase container, boolean fromResume) {
        super.baseHandlerContainerInitialize(container, fromResume);

        container.setCommandPermission(new Command(this, container));
    }

    @Override
    protected void baseHandlerContainerDispose(ContainerBase container, boolean fromSuspend) {
        super.baseHandlerContainerDispose(container, fromSuspend);

        baseHandlerCommandDispose(container.getCommandPermission());
        container.setCommandPermission(null);
    }

    @Override
    protected void baseHandlerPermissionResult(String permission, boolean allowed) {
        super.baseHandlerPermissionResult(permission, allowed);

        if (_containerRequestingPermission != null) {
            // A result arriving with no remembered container is dropped.
            _containerRequestingPermission.permissionSet(permission, allowed);
        }
    }

    @Override
    public boolean commandExecute(Command command, Object sender, boolean simulate) {

        if (command.getContext() instanceof ContainerBase) {

            final ContainerBase container = (ContainerBase) command.getContext();

            if (command == container.getCommandPermission()) {
                // A non-String sender makes the command unavailable, whether simulated or not.
                if (!(sender instanceof String)) {
                    return false;
                }

                if (!simulate) {
                    String permission = (String) sender;
                    // A granted permission never takes the request path, so no result callback is
                    // expected for it.
                    boolean isSupported = baseHandlerPermissionIsGranted(permission);

                    if (isSupported) {
                        container.permissionSet(permission, true);
                    } else {
                        _containerRequestingPermission = container;
                        baseHandlerPermissionRequest(permission);
                    }
                }
            }
        }

        return super.commandExecute(command, sender, simulate);
    }
}
