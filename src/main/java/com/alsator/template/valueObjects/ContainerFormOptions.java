/*
 * Keeps a choice field's selected options in a list that starts empty. setOptionsSelected reports
 * "optionsSelected" with a null old value, while edits made to the list the getter returns report
 * nothing.
 */
package com.alsator.template.valueObjects;

import java.util.ArrayList;

/**
 * A field whose answer is a choice among its ContainerFormOption children.
 */
public class ContainerFormOptions extends ContainerFormBase {
    private ArrayList<ContainerFormOption> _optionsSelected = new ArrayList<>();

    public ArrayList<ContainerFormOption> getOptionsSelected() {
        return _optionsSelected;
    }

    public void setOptionsSelected(ArrayList<ContainerFormOption> optionsSelected) {
        _optionsSelected = optionsSelected;
        firePropertyChange("optionsSelected", null, optionsSelected);
    }
}
