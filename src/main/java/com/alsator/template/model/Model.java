/*
 * Holds the app's shared state. Each member is created once with the Model and returned as the
 * same instance on every call, so listeners registered on them, such as the handlers' listeners,
 * stay attached for the Model's whole life.
 */
package com.alsator.template.model;

import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.valueObjects.ObservableCollection;
import com.alsator.template.valueObjects.ObservableStack;
import com.alsator.template.valueObjects.Project;
import com.alsator.template.valueObjects.User;

/**
 * The app's state: project, user, opened containers, and the server requests queued and
 * completed.
 */
public class Model {
    private final Project _project = new Project();
    private final User _user = new User();
    private final ObservableStack<ContainerBase> _openedContainers = new ObservableStack<>();
    /**
     * Pending server requests; the head is the one being sent, and it stays here until its answer
     * arrives.
     */
    private final ObservableCollection<Object> _requests = new ObservableCollection<>();
    /**
     * Answered requests are appended here after their response has been set.
     */
    private final ObservableCollection<Object> _requestCompleted = new ObservableCollection<>();

    public Project getProject() {
        return _project;
    }

    public User getUser() {
        return _user;
    }

    public ObservableStack<ContainerBase> getOpenedContainers() {
        return _openedContainers;
    }

    public ObservableCollection<Object> getRequests() {
        return _requests;
    }

    public ObservableCollection<Object> getRequestCompleted() {
        return _requestCompleted;
    }
}
