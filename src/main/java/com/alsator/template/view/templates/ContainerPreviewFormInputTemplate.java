/*
 * Previews a text input form with one EditText. The field's keyboard type and layout follow the
 * container's keyboard and type settings. Typing is written into the container's text, and the
 * container's "text" changes are written back through baseTemplateSetTextFieldText. A multi input
 * gets a tall, top-aligned field under a title label. A single input gets no label and shows the
 * title as a hint. Inside a ContainerFormOptions parent, no label is created at all.
 */
package com.alsator.template.view.templates;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.valueObjects.ContainerFormInput;
import com.alsator.template.valueObjects.ContainerFormOptions;
import com.alsator.template.view.controls.CustomView;
import com.alsator.template.view.styles.Styles;

import java.beans.PropertyChangeEvent;

/* * * Preview Container FormInput * * */
public class ContainerPreviewFormInputTemplate extends ContainerPreviewFormBaseTemplate {

    /* Template structure */
    private ContainerFormInput _containerInput;
    /**
     * Created in loadView; updateState and afterTextChanged rely on it.
     */
    private EditText _textField;

    /**
     * Constructor
     *
     * @param container ContainerBase
     * @param context Context
     */
    public ContainerPreviewFormInputTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    /* Template */
    @Override
    protected void initialize(Object container) {
        super.initialize(container);

        /* Initialize */
        _containerInput = (ContainerFormInput)container;
    }

    @Override
    protected void updateState() {
        super.updateState();

        /* State */
        baseTemplateSetTextFieldText(_containerInput.getText(), _textField);
    }

    /** Returns the text field keyboard type
     * @return int
     */
    private int getKeyboardType() {

        // Phone and numbers share the phone input class, and mail adds the e-mail variation to
        // text. Any other keyboard gets plain text.
        switch(_containerInput.getKeyboard()) {

            case phone:
            case numbers:
                return InputType.TYPE_CLASS_PHONE;

            case mail:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;

            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    @Override
    protected void loadView() {
        super.loadView();

        /* Text field */
        _textField = baseTemplateCreateTextField(this);
        _textField.setInputType(getKeyboardType());

        /* Layout */
        CustomView.Rect frame = CustomView.Rect.getBounds(_textField);
        frame.leftMargin = Styles.marginBig;
        // Leaves an equal margin on each side. For example, a width of 360 with a marginBig of 16
        // gives 328.
        frame.width = getBounds().width - (frame.leftMargin * 2);

        // The label exists only when previewFormBaseTemplateCreatesLabelTitle allowed it.
        // Otherwise the field keeps its top position from its own bounds.
        if(_labelTitle != null) {
            frame.topMargin = CustomView.Rect.getFrame(_labelTitle).bottom() + previewFormBaseTemplateGetMarginToTitleLabel();
        }

        /* Type */
        switch(_containerInput.getType()) {

            case multi:
                _textField.setSingleLine(false);
                // The multi-line height is 120 dp, converted to pixels.
                frame.height = Styles.convertDPToPX(120);
                _textField.setGravity(Gravity.TOP);
                _textField.setPadding(Styles.marginDefault, Styles.marginDefault, Styles.marginDefault, Styles.marginDefault);
                break;

            case single:
                // A single input has no title label, so the title appears as the hint instead.
                _textField.setHint(_containerInput.getTitle());
                break;
        }

        // Applied after the type switch so the multi height is included.
        _textField.setLayoutParams(frame);
    }

    @Override
    protected boolean previewFormBaseTemplateCreatesLabelTitle() {

        // Checked first, so inside an options container even a multi input gets no label.
        if(_containerInput.getParent() instanceof ContainerFormOptions) {
            return false;
        }

        // Any type other than single gets a title label.
        return _containerInput.getType() != ContainerFormInput.Types.single;
    }

    @Override
    public void afterTextChanged(Editable text) {
        super.afterTextChanged(text);

        /* Text */
        if(_textFieldCurrent == _textField) {
            _containerInput.setText(text.toString());
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        /* Model */
        if(event.getSource() == _containerInput) {
            if(event.getPropertyName().equals("text")) {
                // Pushes model text changes back into the field.
                updateState();
            }
        }
    }
}
