/*
 * Holds the signed-in user's identifier, mail and password, which change without any event, and
 * two authentication flags whose setters report through PropertyChangeSupport with this user as
 * the source.
 */
package com.alsator.template.valueObjects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The signed-in user. Changes of "isAuthenticated" and "isAuthenticating" go to property-change
 * listeners.
 */
public class User {
    /**
     * PropertyChangeSupport skips an event when the old and new values are equal, so setting a
     * flag to its current value notifies no one.
     */
    private final PropertyChangeSupport _changes = new PropertyChangeSupport(this);
    private String _identifier;
    private String _mail;
    private String _password;
    private boolean _isAuthenticated;
    private boolean _isAuthenticating;

    /**
     * Listeners registered here get events for both flags; a listener added twice is called twice,
     * because PropertyChangeSupport keeps duplicates.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changes.removePropertyChangeListener(listener);
    }

    public String getIdentifier() {
        return _identifier;
    }

    public void setIdentifier(String identifier) {
        _identifier = identifier;
    }

    public String getMail() {
        return _mail;
    }

    public void setMail(String mail) {
        _mail = mail;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public boolean isAuthenticated() {
        return _isAuthenticated;
    }

    public void setAuthenticated(boolean isAuthenticated) {
        boolean old = _isAuthenticated;
        _isAuthenticated = isAuthenticated;
        // For example, setAuthenticated(true) on a fresh user fires one false-to-true event, and a
        // second call with true fires nothing.
        _changes.firePropertyChange("isAuthenticated", old, isAuthenticated);
    }

    public boolean isAuthenticating() {
        return _isAuthenticating;
    }

    public void setAuthenticating(boolean isAuthenticating) {
        boolean old = _isAuthenticating;
        _isAuthenticating = isAuthenticating;
        _changes.firePropertyChange("isAuthenticating", old, isAuthenticating);
    }
}
