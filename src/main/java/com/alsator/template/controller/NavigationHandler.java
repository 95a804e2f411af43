/*
 * Gives each container its lifecycle commands and routes them. Create attaches initialize, load,
 * show, hide, unload, dispose and select commands, and kill disposes them; a back command lives
 * from a non-resume initialize until a non-suspend dispose. Running a lifecycle command calls the
 * matching hook on every handler the data source returns, so one command drives all handlers. Back
 * and select change the model's stack of opened containers.
 */
package com.alsator.template.controller;

import android.content.Context;

import com.alsator.template.commands.Command;
import com.alsator.template.model.Database;
import com.alsator.template.model.Model;
import com.alsator.template.valueObjects.ContainerBase;

public class NavigationHandler extends BaseHandler {

    public NavigationHandler(DataSource dataSource, Model model, Database database, Context context)
    {
        super(dataSource, model, database, context);
    }

    /**
     * Protected methods
     */
    @Override
    protected void baseHandlerContainerCreate(ContainerBase container) {
        super.baseHandlerContainerCreate(container);

        // Each command carries the container as its context, which commandExecute reads to tell
        // which command of which container ran.
        container.setCommandInitialize(new Command(this, container));

        container.setCommandLoad(new Command(this, container));
        container.setCommandShow(new Command(this, container));
        container.setCommandHide(new Command(this, container));
        container.setCommandUnload(new Command(this, container));

        container.setCommandDispose(new Command(this, container));

        container.setCommandSelect(new Command(this, container));
    }

    @Override
    protected void baseHandlerContainerKill(ContainerBase container) {
        super.baseHandlerContainerKill(container);

        // Each command is disposed before it is unset, matching create one for one.
        baseHandlerCommandDispose(container.getCommandInitialize());
        container.setCommandInitialize(null);

        baseHandlerCommandDispose(container.getCommandLoad());
        container.setCommandLoad(null);

        baseHandlerCommandDispose(container.getCommandShow());
        container.setCommandShow(null);

        baseHandlerCommandDispose(container.getCommandHide());
        container.setCommandHide(null);

        baseHandlerCommandDispose(container.getCommandUnload());
        container.setCommandUnload(null);

        baseHandlerCommandDispose(container.getCommandDispose());
        container.setCommandDispose(null);

        baseHandlerCommandDispose(container.getCommandSelect());
        container.setCommandSelect(null);
    }

    @Override
    protected void baseHandlerContainerInitialize(ContainerBase container, boolean fromResume) {
        super.baseHandlerContainerInitialize(container, fromResume);

        // The back command survives suspend and resume: it is created only on a fresh initialize
        // and released only on a real dispose.
        if (!fromResume) {
            container.setCommandBack(new Command(this, container));
        }
    }

    @Override
    protected void baseHandlerContainerDispose(ContainerBase container, boolean fromSuspend) {
        super.baseHandlerContainerDispose(container, fromSuspend);

        if (!fromSuspend) {
            baseHandlerCommandDispose(container.getCommandBack());
            container.setCommandBack(null);
        }
    }

    @Override
    public boolean commandExecute(Command command, Object sender, boolean simulate) {

        final ContainerBase container = (ContainerBase) command.getContext();

        if (command == container.getCommandInitialize()) {
            if (!simulate) {
                for (BaseHandler handler : _dataSource.baseHandlerGetHandlers()) {
                    // The sender doubles as the fromResume or fromSuspend flag: only Boolean true
                    // passes true, and any other sender, null included, passes false. Simulation
                    // skips the fan-out.
                    handler.baseHandlerContainerInitialize(container, sender instanceof Boolean && (Boolean) sender);
                }
            }

        } else if (command == container.getCommandLoad()) {
            if (!simulate) {
                for (BaseHandler handler : _dataSource.baseHandlerGetHandlers()) {
                    handler.baseHandlerContainerLoad(container, sender instanceof Boolean && (Boolean) sender);
                }
            }

        } else if (command == container.getCommandShow()) {
            if (!simulate) {
                for (BaseHandler handler : _dataSource.baseHandlerGetHandlers()) {
                    handler.baseHandlerContainerShow(container, sender instanceof Boolean && (Boolean) sender);
                }
            }

        } else if (command == container.getCommandHide()) {
            if (!simulate) {
                for (BaseHandler handler : _dataSource.baseHandlerGetHandlers()) {
                    handler.baseHandlerContainerHide(container, sender instanceof Boolean && (Boolean) sender);
                }
            }

        } else if (command == container.getCommandUnload()) {
            if (!simulate) {
                for (BaseHandler handler : _dataSource.baseHandlerGetHandlers()) {
                    handler.baseHandlerContainerUnload(container, sender instanceof Boolean && (Boolean) sender);
                }
            }

        } else if (command == container.getCommandDispose()) {
            if (!simulate) {
                for (BaseHandler handler : _dataSource.baseHandlerGetHandlers()) {
                    handler.baseHandlerContainerDispose(container, sender instanceof Boolean && (Boolean) sender);
                }
            }

        } else if (command == container.getCommandBack()) {
            // Back pops only while more than one container is open, so the bottom one stays; with
            // a single container open it reports false, even when simulating.
            if (_model.getOpenedContainers().size() > 1) {
                if (!simulate) {
                    _model.getOpenedContainers().pop();
                }
            } else {
                return false;
            }

        } else if (command == container.getCommandSelect()) {
            // A ContainerBase sender that cannot be selected makes the command unavailable; this
            // check runs when simulating too.
            if (sender instanceof ContainerBase && !baseHandlerContainerCanSelectAll((ContainerBase) sender)) {
                return false;
            }

            if (!simulate) {
                ContainerBase containerSelected = (ContainerBase) sender;

                // baseHandlerContainerSelectAll gets the first chance; when it returns false the
                // selected container is pushed onto the opened stack.
                if (!baseHandlerContainerSelectAll(containerSelected)) {
                    _model.getOpenedContainers().push(containerSelected);
                }
            }
        }

        // Branches that did not return false pass on to the base class for the final result.
        return super.commandExecute(command, sender, simulate);
    }
}
