/*
 * A stack kept in an ArrayList whose last element is the top. push and pop notify each listener
 * after the change, while peek, get and size only read; each listener is held once, in the order
 * it was added.
 */
package com.alsator.template.valueObjects;

import java.util.ArrayList;

/**
 * A stack that reports each push and pop to its listeners. Index 0 is the bottom.
 */
public class ObservableStack<T> {
    private final ArrayList<T> _elements = new ArrayList<>();
    private final ArrayList<IObservableStackListener<T>> _listeners = new ArrayList<>();

    public void addListener(IObservableStackListener<T> listener) {
        if (!_listeners.contains(listener))
            _listeners.add(listener);
    }

    public void removeListener(IObservableStackListener<T> listener) {
        _listeners.remove(listener);
    }

    public void push(T element) {
        _elements.add(element);
        // The listener list is copied so that a listener may unsubscribe while it is being called.
        for (IObservableStackListener<T> listener : new ArrayList<>(_listeners))
            listener.stackDidPushObject(this, element);
    }

    public T pop() {
        // Popping an empty stack calls remove(-1), which throws IndexOutOfBoundsException before
        // any listener is told.
        T element = _elements.remove(_elements.size() - 1);
        for (IObservableStackListener<T> listener : new ArrayList<>(_listeners))
            listener.stackDidPopObject(this, element);
        return element;
    }

    /**
     * The top element, or null on an empty stack.
     */
    public T peek() {
        // Null also comes back when null was the last element pushed, so a null result alone does
        // not prove the stack is empty.
        return _elements.isEmpty() ? null : _elements.get(_elements.size() - 1);
    }

    public T get(int index) {
        return _elements.get(index);
    }

    public int size() {
        return _elements.size();
    }

    public interface IObservableStackListener<T> {
        void stackDidPushObject(ObservableStack<T> stack, T element);

        void stackDidPopObject(ObservableStack<T> stack, T element);
    }
}
