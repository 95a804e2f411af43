/*
 * Previews a checkbox form. Option children become two-column toggle buttons, and every other
 * child becomes an embedded template stacked between the rows. Each button's tag is its index
 * among all children. A click toggles that option in a copy of the selection and sets the copy
 * back on the model. The model's "optionsSelected" change then reaches propertyChange, which runs
 * updateState to re-mark the buttons. initialize must run before loadView, because loadView fills
 * the button list that initialize creates.
 */
package com.alsator.template.view.templates;

import android.content.Context;
import android.view.View;

import com.content.ContentContainer;
import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.valueObjects.ContainerFormCheckboxes;
import com.alsator.template.valueObjects.ContainerFormOption;
import com.alsator.template.view.controls.CustomButton;
import com.alsator.template.view.controls.CustomView;
import com.alsator.template.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

/* * * Preview Container FormCheckboxes * * */
public class ContainerPreviewFormCheckboxesTemplate extends ContainerPreviewFormBaseTemplate {

    /* Template structure */
    private ContainerFormCheckboxes _containerChoices;
    /**
     * Option buttons in creation order. Each tag is an index into _containerChoices.getChildren(),
     * not into this list.
     */
    private ArrayList<View> _buttonsCheckboxes;
    /**
     * Templates for non-option children, in child order. It stays null when the form has no such
     * children.
     */
    private ArrayList<ContainerBaseTemplate> _templatesOthers;

    /**
     * Constructor
     *
     * @param container ContainerBase
     * @param context Context
     */
    public ContainerPreviewFormCheckboxesTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    /* Template */
    @Override
    protected void initialize(Object container) {
        super.initialize(container);

        /* Initialize */
        _containerChoices = (ContainerFormCheckboxes)container;
        // Created here so that loadView can add buttons and updateState can iterate them.
        _buttonsCheckboxes = new ArrayList<>();
    }

    @Override
    protected void updateState() {
        super.updateState();

        /* Options */
        for(View buttonOption: _buttonsCheckboxes) {
            // Looks up the option through the tag index, so this relies on the children list being
            // the one that was laid out in loadView.
            ContainerFormOption option = (ContainerFormOption)_containerChoices.getChildren().get(((Integer)buttonOption.getTag()));
            // A button is selected exactly when its option is in the model's selection.
            buttonOption.setSelected(_containerChoices.getOptionsSelected().contains(option));
        }
    }

    @Override
    protected void buttonClicked(View button) {
        super.buttonClicked(button);

        /* State */
        if(_buttonsCheckboxes.contains(button)) {
            ContainerFormOption option = (ContainerFormOption)_containerChoices.getChildren().get((Integer)button.getTag());
            // Edits a copy instead of the list returned by the model, then hands the whole list
            // back through the setter.
            ArrayList<ContainerFormOption> optionsSelected = new ArrayList<>(_containerChoices.getOptionsSelected());

            // Toggles the option: if it is present it is removed, otherwise it is appended.
            if(optionsSelected.contains(option)) {
                optionsSelected.remove(option);
            }
            else {
                optionsSelected.add(option);
            }

            // The buttons are not changed here; they refresh when the model's change event reaches
            // propertyChange.
            _containerChoices.setOptionsSelected(optionsSelected);
        }
    }

    @Override
    protected void loadView() {
        super.loadView();

        /* Containers */
        ArrayList<ContentContainer> containersOtherWidgets = new ArrayList<>();
        for(ContentContainer container: _containerChoices.getChildren()) {
            if(!(container instanceof ContainerFormOption)) {
                containersOtherWidgets.add(container);
            }
        }

        /* Add others */
        if(containersOtherWidgets.size() > 0) {
            // Called only when such children exist. The else branch below is reached only for
            // those children, so _templatesOthers is set whenever it is read.
            _templatesOthers = baseTemplateAddContainers(this, containersOtherWidgets);
        }

        /* Preview options */
        int widthMarginHorizontal = Styles.marginBig;

        // The layout starts below the title label plus the title margin.
        int positionY = CustomView.Rect.getFrame(_labelTitle).bottom() + previewFormBaseTemplateGetMarginToTitleLabel();
        int positionX = widthMarginHorizontal;
        // Gives two columns per row. With a width of 400 and a margin of 20, widthOptions is 180.
        // The first option spans x 20–200 and the second starts at 220, since 220+180=400 is not
        // over 400. Then x becomes 420, and 420+180>400 wraps to a new row.
        int widthOptions = getBounds().width / 2 - widthMarginHorizontal;
        CustomView viewLast = null;
        int indexTemplateOther = 0;

        for(int i = 0; i < _containerChoices.getChildren().size(); i++) {

                if(_containerChoices.getChildren().get(i) instanceof ContainerFormOption) {
                    ContainerFormOption option = (ContainerFormOption)_containerChoices.getChildren().get(i);
                    CustomButton buttonOption = baseTemplateCreateButton(this, CustomButton.Types.Radio, option.getTitle());
                _buttonsCheckboxes.add(buttonOption);
                    buttonOption.setFrame(new CustomView.Rect(positionX, positionY, widthOptions, buttonOption.getFrame().height));
                    // The tag records the index among all children, including non-option ones.
                    buttonOption.setTag(i);

                    /* Set up for next */
                    positionX = buttonOption.getFrame().right() + widthMarginHorizontal;
                    // Wraps when the next option would run past the right edge. After a full row
                    // positionY is already below it, and x is back at the margin.
                    if(positionX + widthOptions > getBounds().width) {

                        /* Switch to new line */
                        positionY = buttonOption.getFrame().bottom();
                        positionX = widthMarginHorizontal;
                    }
                }
            else {

                // Position below a row that holds only one option so far
                if(positionX != widthMarginHorizontal) {
                    positionY = CustomView.Rect.getFrame(_buttonsCheckboxes.get(_buttonsCheckboxes.size() - 1)).bottom();
                }

                // Position below the last other template
                if(viewLast != null) {
                    // Leaves a default-margin gap below the previous non-option template, unless
                    // options laid out since then already lie further down.
                    positionY = Math.max(positionY, viewLast.getFrame().bottom() + Styles.marginDefault);
                }

                // Templates are taken in the same order they were collected, so each matches the
                // current non-option child.
                ContainerBaseTemplate templateOther = _templatesOthers.get(indexTemplateOther);
                    // Shifts the template down by positionY from wherever it already sits.
                    templateOther.setFrame(templateOther.getFrame().offset(0, positionY));
                positionY = templateOther.getFrame().bottom();
                indexTemplateOther++;
                viewLast = templateOther;
                // Resets x so the next option starts a fresh row below this template.
                positionX = widthMarginHorizontal;
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        /* Model */
        if(event.getSource() == _containerChoices && event.getPropertyName().equals("optionsSelected")) {
            // Re-marks the buttons whenever the model's selection changes.
            updateState();
        }
    }
}
