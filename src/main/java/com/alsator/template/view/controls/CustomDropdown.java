/*
 * A dropdown control drawn as a bordered, transparent Solid button that fills the control, with an
 * indicator image laid over it near the right edge. Clicking the button builds a fresh
 * CustomPickerList from the string options, using each option's index as its value and
 * preselecting the stored index. When the picker reports a save, the chosen index is stored and
 * passed to the Listener. The button's text changes only through setTitle.
 */
package com.alsator.template.view.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.alsator.template.R;
import com.alsator.template.view.styles.Styles;

import java.util.ArrayList;

public class CustomDropdown extends CustomView implements CustomPickerBase.ICustomPickerBaseListener {

    public interface Listener {
        void dropdownOptionSelected(CustomDropdown dropdown, int optionSelected);
    }

    private CustomButton _buttonOptionSelected;
    private ImageView _viewIndicator;
    private ArrayList<String> _options;
    /**
     * Index into _options, or null when nothing is chosen; when set it must be a valid index,
     * because showPickerOptions uses it to look up the picker's option array.
     */
    private Integer _optionSelected;
    /**
     * Held only while a picker is open; the hide and cancel callbacks clear it.
     */
    private CustomPickerList _picker;
    private Listener _listener;

    public CustomDropdown(Context context) {
        super(context);
    }

    @Override
    protected void updateState() {
        super.updateState();
        setAlpha(isEnabled() ? 1f : 0.3f);
    }

    @Override
    protected void buttonClicked(View view) {
        super.buttonClicked(view);
        // Only clicks from the option button open the picker; that button's click listener is this
        // view.
        if (view == _buttonOptionSelected) {
            showPickerOptions();
        }
    }

    private void showPickerOptions() {
        // With no options, or none set, clicking does nothing.
        if ((_options == null) || (_options.size() == 0)) {
            return;
        }

        ArrayList<CustomPickerList.Option> options = new ArrayList<>();

        _picker = new CustomPickerList(getContext());
        for (int i = 0; i < _options.size(); i++) {
            String name = _options.get(i);
            // Option is an inner class, so each one is created through the picker instance; its
            // value is the list index i, which pickerBaseDidSave later casts back to Integer.
            options.add(_picker.new Option(name, i));
        }
        _picker.setOptions(options.toArray(new CustomPickerList.Option[options.size()]));
        if (_optionSelected != null) {
            _picker.setOptionSelected(_optionSelected);
        }
        _picker.setPickerListener(this);
        _picker.show();
    }

    private void updateLayout() {
        // loadView calls setFrame before the button and indicator exist, so that first layout is
        // skipped.
        if (_buttonOptionSelected == null) {
            return;
        }

        _buttonOptionSelected.setFrame(getBounds());

        Rect frame = Rect.getFrame(_viewIndicator);
        // Right-aligns the indicator 11dp from the right edge: for bounds 600px wide, 11dp = 22px
        // and a 20px indicator, leftMargin = 600 - 22 - 20 = 558.
        frame.leftMargin = getBounds().width - Styles.convertDPToPX(11f) - frame.width;
        frame.topMargin = (getBounds().height - frame.height) / 2;
        _viewIndicator.setLayoutParams(frame);
    }

    @Override
    protected void loadView() {
        super.loadView();

        setFrame(new Rect(0, 0, Styles.convertDPToPX(300f), Styles.convertDPToPX(40f)));

        _buttonOptionSelected = new CustomButton(CustomButton.Types.Solid, getContext());
        // The button is added before the indicator, so the indicator is drawn on top of it.
        addView(_buttonOptionSelected);
        _buttonOptionSelected.setTitleColor(Color.BLACK);
        _buttonOptionSelected.setOnClickListener(this);
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(Styles.cornerRadiusDefault);
        shape.setColor(Color.TRANSPARENT);
        shape.setStroke(Styles.convertDPToPX(1f), Styles.colorGray);
        _buttonOptionSelected.setBackgroundDrawable(shape);

        BitmapDrawable imageIndicator = ((BitmapDrawable)getContext().getResources().getDrawable(R.mipmap.icon_dropdown));
        _viewIndicator = new ImageView(getContext());
        addView(_viewIndicator);
        _viewIndicator.setLayoutParams(new Rect(0, 0, imageIndicator.getBitmap().getWidth(), imageIndicator.getBitmap().getHeight()));
        _viewIndicator.setImageDrawable(imageIndicator);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateState();
    }

    @Override
    public void setFrame(Rect rectangle) {
        super.setFrame(rectangle);
        updateLayout();
    }

    public void setTitle(String title) {
        _buttonOptionSelected.setTitle(title);
    }

    public void setOptions(ArrayList<String> options) {
        _options = options;
    }

    public void setOptionSelected(Integer optionSelected) {
        _optionSelected = optionSelected;
    }

    public void setDropdownListener(Listener listener) {
        _listener = listener;
    }

    @Override
    public void pickerBaseDidHide(CustomPickerBase pickerBase) {
        _picker = null;
    }

    @Override
    public void pickerBaseDidShow(CustomPickerBase pickerBase) {
    }

    @Override
    public void pickerBaseDidSave(CustomPickerBase pickerBase) {
        // The value is the Integer index assigned in showPickerOptions, so the listener receives a
        // position in the options list rather than its text.
        _optionSelected = (Integer)_picker.getOptionSelected().value;
        if (_listener != null) {
            _listener.dropdownOptionSelected(this, _optionSelected);
        }
    }

    @Override
    public void pickerBaseDidCancel(CustomPickerBase pickerBase) {
        _picker = null;
    }
}
