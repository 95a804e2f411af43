/*
 * Previews a dropdown form with a single CustomDropdown. Its option titles come from the
 * container's children, and its selection mirrors the first entry of the container's selected
 * options. The title label is turned off, so the dropdown sits at the top. Picking an option
 * replaces the model's selection with that one option. The model's "optionsSelected" events re-run
 * updateState, and "children" events rebuild the titles. loadView creates the dropdown, and load
 * then fills its options.
 */
package com.alsator.template.view.templates;

import android.content.Context;

import com.content.ContentContainer;
import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.valueObjects.ContainerFormDropdown;
import com.alsator.template.valueObjects.ContainerFormOption;
import com.alsator.template.view.controls.CustomDropdown;
import com.alsator.template.view.controls.CustomView;
import com.alsator.template.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

/* * * Preview Container FormDropdown * * */
public class ContainerPreviewFormDropdownTemplate extends ContainerPreviewFormBaseTemplate implements CustomDropdown.Listener {

    /* Template structure */
    private ContainerFormDropdown _containerDropdown;
    /**
     * Created in loadView; updateState and updateOptions both dereference it.
     */
    private CustomDropdown _dropdown;

    /**
     * Constructor
     *
     * @param container ContainerBase
     * @param context Context
     */
    public ContainerPreviewFormDropdownTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    /* Template */
    @Override
    protected void initialize(Object container) {
        super.initialize(container);

        /* Initialize */
        _containerDropdown = (ContainerFormDropdown)container;
    }

    @Override
    protected void updateState() {
        super.updateState();

        /* State */
        _dropdown.setTitle(_containerDropdown.getTitle());
        // Cleared first, so with an empty selection, or an option not found among the children,
        // the dropdown shows no selection and the container title.
        _dropdown.setOptionSelected(null);
        if(_containerDropdown.getOptionsSelected() != null && _containerDropdown.getOptionsSelected().size() > 0) {
            ContainerFormOption option = _containerDropdown.getOptionsSelected().get(0);
            // The selected option's title is shown even if the option is not among the children.
            _dropdown.setTitle(option.getTitle());

            if(_containerDropdown.getChildren().contains(option)) {
                // The index in the children list matches the dropdown index, because updateOptions
                // adds one title per child in the same order.
                _dropdown.setOptionSelected(_containerDropdown.getChildren().indexOf(option));
            }
        }
    }

    /** Updates the options */
    private void updateOptions() {
        ArrayList<String> options = new ArrayList<>();

        for(ContentContainer container: _containerDropdown.getChildren()) {
            // Adds every child, not only options, so that indices stay aligned with getChildren().
            options.add(container.getTitle());
        }

        _dropdown.setOptions(options);
    }

    @Override
    public void load() {
        super.load();

        /* Options */
        updateOptions();
    }

    @Override
    protected void loadView() {
        super.loadView();

        /* Dropdown */
        _dropdown = new CustomDropdown(getContext());
        addView(_dropdown);
        // Placed at y 0 because this template creates no title label.
        _dropdown.setFrame(new CustomView.Rect(Styles.marginBig, 0, getBounds().width - Styles.marginBig * 2, _dropdown.getFrame().height));
        _dropdown.setDropdownListener(this);
    }

    /* Dropdown */
    @Override
    public void dropdownOptionSelected(CustomDropdown dropdown, int index) {

        /* Select option */
        if(_containerDropdown.getChildren().size() > index) {
            ArrayList<ContainerFormOption> currentOptions = new ArrayList<>();

            currentOptions.add((ContainerFormOption) _containerDropdown.getChildren().get(index));
            // Sets a one-item list, so a new pick replaces any earlier selection.
            _containerDropdown.setOptionsSelected(currentOptions);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        /* Model */
        if(event.getSource() == _containerDropdown) {
            if(event.getPropertyName().equals("optionsSelected")) {
                updateState();
            }
            else if(event.getPropertyName().equals("children")) {
                updateOptions();
            }
        }
    }

    @Override
    protected boolean previewFormBaseTemplateCreatesLabelTitle() {
        // Turns off the base title label; the dropdown shows the title itself through setTitle.
        return false;
    }

}
