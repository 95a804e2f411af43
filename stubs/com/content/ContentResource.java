/*
 * Stand-in for the maker's content library (com.content): a resource that the project's XML
 * names; its value is the resource's file path inside the content folder.
 */
package com.content;

public class ContentResource {
    private final String _value;

    public ContentResource(String value) {
        _value = value;
    }

    public String getValue() {
        return _value;
    }
}
