/*
 * Shows a form container as a scrolling column of child templates, one per child container, with
 * Save and Cancel buttons below them. The buttons are built in loadView, and updateState enables
 * them from the form's save and cancel commands. After the base load runs, updateLayout compares
 * the current child templates with the container's children and rebuilds and restacks them only
 * when they differ. A "children" property change from the form runs the same rebuild. The scroll
 * content is then sized to its children plus a bottom margin.
 */
package com.alsator.template.view.templates;

import android.content.Context;
import android.view.View;

import com.alsator.template.R;
import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.valueObjects.ContainerForm;
import com.alsator.template.view.controls.CustomButton;
import com.alsator.template.view.controls.CustomView;
import com.alsator.template.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

/**
 * Template for rendering forms.
 */
public class ContainerFormTemplate extends ContainerBaseTemplate
{
    // snippet - view

    private CustomButton    _buttonSave;
    private CustomButton    _buttonCancel;

    // snippet - model

    private ContainerForm   _formContainer;

    /**
     * Constructor.
     * @param container The current container.
     * @param context The global application context that the template should execute in.
     */
    public ContainerFormTemplate(final ContainerBase container, final Context context)
    {
        super(container, context);
    }

    @Override
    protected void initialize(final Object model)
    {
        super.initialize(model);
        // The same initializer is kept as a ContainerBase in the base class and as a ContainerForm
        // here, so both views refer to one model.
        _formContainer = (ContainerForm)model;
    }

    @Override
    protected void updateState()
    {
        super.updateState();
        // This reads both buttons, so it depends on loadView having created them before any state
        // update.
        _buttonSave.setEnabled(_formContainer.getCommandSave().canExecute());
        _buttonCancel.setEnabled(_formContainer.getCommandCancel().canExecute());
    }

    @Override
    protected void buttonClicked(final View button)
    {
        super.buttonClicked(button);

        if (button == _buttonSave)
        {
            // Scrolling back to the top happens only when execute reports true.
            if (_formContainer.getCommandSave().execute(null, false))
            {
                _viewScroll.setScrollY(0);
            }
        }
        else if (button == _buttonCancel)
        {
            _formContainer.getCommandCancel().execute();
        }
    }

    /**
     * Updates the layout of the view.
     */
    private void updateLayout()
    {
        if (_templates == null && _container.getChildren() == null)
        {
            return;
        }

        // Two lists count as unchanged only when both exist, their sizes match and each template
        // at an index holds the very same child object, compared by identity.
        boolean templatesUnchanged = _templates != null && _container.getChildren() != null && _templates.size() == _container.getChildren().size();

        // templates are unchanged only if the counts match
        for (int i=0; templatesUnchanged && i<_templates.size(); i++)
        {
            // and every template still shows the same model
            templatesUnchanged = _templates.get(i).getContainer() == _container.getChildren().get(i);
        }

        if (templatesUnchanged)
        {
            return;
        }

        if (_templates != null)
        {
            // Each old template is hidden before it is unloaded, and only if it is in that state,
            // so its hide and unload commands each run once before it is detached.
            for (final ContainerBaseTemplate template : _templates)
            {
                if (template.getIsVisible())
                {
                    template.hide();
                }

                if (template.getIsLoaded())
                {
                    template.unload();
                }

                template.removeFromSuperview();
            }

            _templates.clear();
            _templates = null;
        }

        // The new child templates are loaded and shown right away if this form already is.
        ArrayList<ContainerBaseTemplate> viewControllers = baseTemplateAddContainers(_viewScrollContent, _container.getChildren());

        int y = Styles.marginBig;

        for (int i=0; i<viewControllers.size(); i++)
        {
            final ContainerBaseTemplate viewController = viewControllers.get(i);
            viewController.sendToBack();

            if (i > 0)
            {
                y += Styles.marginDefault;
            }

            // Each child spans the full width and keeps its own height. Children are separated by
            // marginDefault, and the first starts marginBig from the top.
            viewController.setFrame(new Rect(0, y, getBounds().width, viewController.getFrame().height));
            y = viewController.getFrame().bottom();
        }

        // The buttons sit marginBig below the last child. Each gets half the width left after
        // three marginBig gaps; for example, a width of 320 with marginBig 20 gives (320 - 60) / 2
        // = 130.
        _buttonSave.setFrame(new Rect(Styles.marginBig, y + Styles.marginBig, (getBounds().width - Styles.marginBig * 3) / 2, _buttonSave.getFrame().height));
        _buttonCancel.setFrame(_buttonSave.getFrame().offset(_buttonSave.getFrame().right(), 0));

        baseTemplateViewScrollUpdateContentSize();
    }

    @Override
    public void load()
    {
        super.load();
        updateLayout();
    }

    @Override
    protected void loadView()
    {
        super.loadView();
        _buttonSave = baseTemplateCreateButton(_viewScrollContent, CustomButton.Types.Solid, R.string.form_save);
        _buttonCancel = baseTemplateCreateButton(_viewScrollContent, CustomButton.Types.Solid, R.string.form_cancel);
    }

    @Override
    protected void baseTemplateViewScrollUpdateContentSize()
    {
        super.baseTemplateViewScrollUpdateContentSize();

        if (_viewScrollContent == null)
        {
            return;
        }

        Rect frame = _viewScrollContent.getFrame();
        // Adds marginBig of space under the lowest child or button, on top of the size the base
        // method computed.
        frame.height += Styles.marginBig;
        _viewScrollContent.setFrame(frame);
    }

    // snippet - model

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent)
    {
        super.propertyChange(propertyChangeEvent);

        // form
        if (propertyChangeEvent.getSource() == _formContainer && propertyChangeEvent.getPropertyName().equals("children"))
        {
            updateLayout();
        }
    }

    // snippet - inline

    @Override
    public boolean customViewHandlesKeyboard()
    {
        // Returning true makes the base keyboard handlers shrink the scroll view by the keyboard
        // height, so the fields can still be scrolled into view.
        return true;
    }
}
