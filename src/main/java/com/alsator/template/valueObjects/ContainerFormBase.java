package com.alsator.template.valueObjects;

/**
 * Base of the form's fields.
 */
public class ContainerFormBase extends ContainerBase {
    public boolean isMandatory() {
        return Boolean.parseBoolean(getAttribute("mandatory"));
    }
}
