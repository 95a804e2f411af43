/*
 * Holds a form's save and cancel commands and its loading flag. Only setLoading reports a change,
 * under the name "loading" with the old and new value; the command setters just store their
 * argument.
 */
package com.alsator.template.valueObjects;

import com.alsator.template.commands.Command;

/**
 * A form: its children are the fields. Loading is set while its package downloads.
 */
public class ContainerForm extends ContainerBase {
    private Command _commandSave;
    private Command _commandCancel;
    private boolean _loading;

    public Command getCommandSave() {
        return _commandSave;
    }

    public void setCommandSave(Command command) {
        _commandSave = command;
    }

    public Command getCommandCancel() {
        return _commandCancel;
    }

    public void setCommandCancel(Command command) {
        _commandCancel = command;
    }

    public void setLoading(boolean loading) {
        boolean old = _loading;
        _loading = loading;
        firePropertyChange("loading", old, loading);
    }
}
