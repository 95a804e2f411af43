/*
 * Extends ContentContainer with property-change notification through java.beans
 * PropertyChangeSupport and nine command slots that handlers fill. Replacing the children and
 * granting a permission both fire events, each with a null old value.
 */
package com.alsator.template.valueObjects;

import com.alsator.template.commands.Command;
import com.content.ContentContainer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/**
 * Base of the app's containers: a content node with the commands the handlers give it and
 * property-change listeners (the templates).
 */
public class ContainerBase extends ContentContainer {
    /**
     * Events carry this container as their source.
     */
    private final PropertyChangeSupport _changes = new PropertyChangeSupport(this);

    /**
     * Each command slot stays null until a handler sets it, and each getter returns whatever was
     * last set, null included.
     */
    private Command _commandInitialize;
    private Command _commandLoad;
    private Command _commandShow;
    private Command _commandHide;
    private Command _commandUnload;
    private Command _commandDispose;
    private Command _commandSelect;
    private Command _commandBack;
    private Command _commandPermission;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changes.removePropertyChangeListener(listener);
    }

    /**
     * Reports a change of the property; an old value of null always reaches the listeners.
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // PropertyChangeSupport drops an event whose old and new values are equal and non-null.
        _changes.firePropertyChange(propertyName, oldValue, newValue);
    }

    @Override
    public void setChildren(ArrayList<ContentContainer> children) {
        super.setChildren(children);
        // The new value is the container's children as read after the replacement, and the null
        // old value makes the event fire even when the list is unchanged.
        firePropertyChange("children", null, getChildren());
    }

    /**
     * A granted permission is reported as a "permissions" change each time; a refusal changes
     * nothing.
     */
    public void permissionSet(String permission, boolean allowed) {
        // Listeners receive the permission name as the new value.
        if (allowed)
            firePropertyChange("permissions", null, permission);
    }

    public Command getCommandInitialize() {
        return _commandInitialize;
    }

    public void setCommandInitialize(Command command) {
        _commandInitialize = command;
    }

    public Command getCommandLoad() {
        return _commandLoad;
    }

    public void setCommandLoad(Command command) {
        _commandLoad = command;
    }

    public Command getCommandShow() {
        return _commandShow;
    }

    public void setCommandShow(Command command) {
        _commandShow = command;
    }

    public Command getCommandHide() {
        return _commandHide;
    }

    public void setCommandHide(Command command) {
        _commandHide = command;
    }

    public Command getCommandUnload() {
        return _commandUnload;
    }

    public void setCommandUnload(Command command) {
        _commandUnload = command;
    }

    public Command getCommandDispose() {
        return _commandDispose;
    }

    public void setCommandDispose(Command command) {
        _commandDispose = command;
    }

    public Command getCommandSelect() {
        return _commandSelect;
    }

    public void setCommandSelect(Command command) {
        _commandSelect = command;
    }

    public Command getCommandBack() {
        return _commandBack;
    }

    public void setCommandBack(Command command) {
        _commandBack = command;
    }

    public Command getCommandPermission() {
        return _commandPermission;
    }

    public void setCommandPermission(Command command) {
        _commandPermission = command;
    }
}
