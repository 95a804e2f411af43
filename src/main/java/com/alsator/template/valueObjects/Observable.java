package com.alsator.template.valueObjects;

import java.util.ArrayList;

/**
 * Base for objects whose property changes are reported to listeners by name.
 */
public class Observable {
    private final ArrayList<IObservableListener> _listeners = new ArrayList<>();

    public void addListener(IObservableListener listener) {
        if (!_listeners.contains(listener))
            _listeners.add(listener);
    }

    public void removeListener(IObservableListener listener) {
        _listeners.remove(listener);
    }

    /**
     * Reports a changed property to every listener; a listener may remove itself meanwhile.
     */
    protected void notify(String propertyName) {
        for (IObservableListener listener : new ArrayList<>(_listeners))
            listener.observablePropertyChanged(this, propertyName, null, null);
    }

    public interface IObservableListener {
        void observablePropertyChanged(Observable instance, String propertyName, Object oldValue, Object newValue);
    }
}
