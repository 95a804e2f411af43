/*
 * Stand-in for the maker's content library (com.content), written for this project from the
 * app's own calls: one node of the content tree read from the project's XML.
 */
package com.content;

import java.util.ArrayList;
import java.util.HashMap;

public class ContentContainer {
    private String _identifier;
    private String _title;
    private ContentContainer _parent;
    private ArrayList<ContentContainer> _children = new ArrayList<>();
    private final HashMap<String, String> _attributes = new HashMap<>();

    public String getIdentifier() {
        return _identifier;
    }

    public void setIdentifier(String identifier) {
        _identifier = identifier;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public ContentContainer getParent() {
        return _parent;
    }

    public void setParent(ContentContainer parent) {
        _parent = parent;
    }

    /**
     * Never null: a container without children has an empty list.
     */
    public ArrayList<ContentContainer> getChildren() {
        return _children;
    }

    public void setChildren(ArrayList<ContentContainer> children) {
        _children = children != null ? children : new ArrayList<ContentContainer>();
    }

    /**
     * An attribute of the container's XML element, or null when the element has none.
     */
    public String getAttribute(String name) {
        return _attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        _attributes.put(name, value);
    }
}
