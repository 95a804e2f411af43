/*
 * A list that tells its listeners about each element added through add(T), removed through
 * remove(Object) or dropped by clear, calling them after the list has changed. Other inherited
 * mutators, such as addAll or set, report nothing.
 */
package com.alsator.template.valueObjects;

import java.util.ArrayList;

/**
 * A list that reports each added and removed element to its listeners.
 */
public class ObservableCollection<T> extends ArrayList<T> {
    private final ArrayList<IObservableCollectionListener<T>> _listeners = new ArrayList<>();

    public void addListener(IObservableCollectionListener<T> listener) {
        if (!_listeners.contains(listener))
            _listeners.add(listener);
    }

    public void removeListener(IObservableCollectionListener<T> listener) {
        _listeners.remove(listener);
    }

    @Override
    public boolean add(T element) {
        super.add(element);
        // Iterating over a copy lets a listener add or remove listeners while it is being called,
        // without a ConcurrentModificationException.
        for (IObservableCollectionListener<T> listener : new ArrayList<>(_listeners))
            listener.observableCollectionDidAddObject(this, element);
        return true;
    }

    @Override
    public boolean remove(Object element) {
        // An absent element changes nothing and notifies no one; only the first equal element is
        // removed.
        if (!super.remove(element))
            return false;
        for (IObservableCollectionListener<T> listener : new ArrayList<>(_listeners))
            listener.observableCollectionDidRemoveObject(this, (T) element);
        return true;
    }

    @Override
    public void clear() {
        // Removing one by one from a snapshot reports every element. With duplicates, each copy in
        // the snapshot removes one equal occurrence, so the list still ends empty.
        for (Object element : new ArrayList<>(this))
            remove(element);
    }

    public interface IObservableCollectionListener<T> {
        void observableCollectionDidAddObject(ObservableCollection<T> collection, T element);

        void observableCollectionDidRemoveObject(ObservableCollection<T> collection, T element);
    }
}
