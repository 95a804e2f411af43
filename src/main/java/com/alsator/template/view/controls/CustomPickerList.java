/*
 * A picker that presents a list of named options through a temporary, invisible Spinner, which is
 * added to the shared activity's content view and opened at once with performClick. Selections
 * made while the list is open set _optionSelected and mark the session as having a selection. When
 * the dropdown closes, the Spinner is removed and the listener gets pickerBaseDidSave if a
 * selection was made, otherwise pickerBaseDidCancel. Options must be set before show, and a
 * preselected option must be one of the objects in that array.
 */
package com.alsator.template.view.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.alsator.template.MainActivity;

import java.util.ArrayList;

public class CustomPickerList extends CustomPickerBase implements AdapterView.OnItemSelectedListener {

    private interface OnSpinnerEventsListener {
        void onSpinnerClosed();
    }

    private CustomSpinner _spinner;
    private Option[] _options;
    private Option _optionSelected;
    /**
     * True only if onItemSelected fired during the current show; reset at the start of each show.
     */
    private boolean _hasSelection;

    private class CustomSpinner extends Spinner {
        private OnSpinnerEventsListener _listener;
        /**
         * Set when the dropdown is opened, so only the first regained window focus after that
         * counts as closing it.
         */
        private boolean _isOpened = false;

        public CustomSpinner(Context context) {
            super(context);
        }

        public CustomSpinner(Context context, int mode) {
            super(context, mode);
        }

        public CustomSpinner(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public CustomSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
            super(context, attrs, defStyle, mode);
        }

        @Override
        public boolean performClick() {
            _isOpened = true;
            return super.performClick();
        }

        public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
            _listener = onSpinnerEventsListener;
        }

        // The window regains focus once the opened dropdown is dismissed.
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);
            if (_isOpened && hasFocus) {
                _isOpened = false;

                if (_listener != null) {
                    _listener.onSpinnerClosed();
                }
            }
        }
    }

    /**
     * An inner, non-static class, so instances are created through a CustomPickerList instance;
     * value carries any object the caller wants back on save.
     */
    public class Option {
        public String name;
        public Object value;

        public Option(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    }

    public CustomPickerList(Context context) {
        super(context);
    }

    @Override
    public void show() {
        super.show();

        _hasSelection = false;

        ArrayList<String> options = new ArrayList<>();
        // _options must be non-null here; the spinner shows the names in the same order, so
        // spinner position i matches _options[i].
        for (Option option : _options) {
            options.add(option.name);
        }

        _spinner = new CustomSpinner(getContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _spinner.setAdapter(adapter);
        // Kept invisible so only the opened dropdown list is seen, not the spinner itself.
        _spinner.setVisibility(View.INVISIBLE);

        final CustomPickerList picker = this;
        _spinner.setSpinnerEventsListener(new OnSpinnerEventsListener() {
            @Override
            public void onSpinnerClosed() {
                // Removal and the listener call run in a later message-loop pass, so the spinner
                // is not removed while it is still dispatching its own focus callback.
                _spinner.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup)_spinner.getParent()).removeView(_spinner);

                        if (_listener != null) {
                            if (_hasSelection) {
                                _listener.pickerBaseDidSave(picker);
                            }
                            else {
                                _listener.pickerBaseDidCancel(picker);
                            }
                        }
                    }
                });
            }
        });
        if (_optionSelected != null) {
            for (int i = 0; i < _options.length; i++) {
                // Matching is by reference, so only an Option object taken from _options is found,
                // which setOptionSelected(int) guarantees; the selection is applied without
                // animation.
                if (_options[i] == _optionSelected) {
                    _spinner.setSelection(i, false);
                }
            }
        }
        ViewGroup content = (ViewGroup)MainActivity.getSharedActivity().findViewById(android.R.id.content);
        content.addView(_spinner);
        // Opens the dropdown and sets _isOpened, so the next regained window focus triggers
        // onSpinnerClosed.
        _spinner.performClick();
        // The item-selected listener is attached only after queued work on the content view runs,
        // so a selection event delivered before then does not count as the user's choice.
        content.post(new Runnable() {
            @Override
            public void run() {
                _spinner.setOnItemSelectedListener(picker);
            }
        });

        if (_listener != null) {
            _listener.pickerBaseDidShow(this);
        }
    }

    @Override
    public void hide() {
        super.hide();
        if (_listener != null) {
            _listener.pickerBaseDidHide(this);
        }
    }

    public Option[] getOptions() {
        return _options;
    }

    public void setOptions(Option[] options) {
        _options = options;
    }

    public Option getOptionSelected() {
        return _optionSelected;
    }

    public void setOptionSelected(Option optionSelected) {
        _optionSelected = optionSelected;
    }

    public void setOptionSelected(int optionSelected) {
        // The index must lie within _options, otherwise the array access throws.
        setOptionSelected(_options[optionSelected]);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        _hasSelection = true;
        // Spinner position i indexes _options directly, because the adapter was built from it in
        // the same order.
        _optionSelected = _options[i];
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // Reports a cancel straight away, apart from the close handling set up in show.
        if (_listener != null) {
            _listener.pickerBaseDidCancel(this);
        }
    }
}
