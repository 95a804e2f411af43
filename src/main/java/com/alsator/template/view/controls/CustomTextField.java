/*
 * A text input with a fixed 40dp height, side padding, a white rounded background with a black
 * border and the default font. It keeps its own list of registered TextWatchers, so setInputType
 * and setSingleLine can detach all of them around the superclass call and attach them again
 * afterwards. setInputType also restores the typeface that the call may replace. Disabled fields
 * show gray text.
 */
package com.alsator.template.view.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.EditText;

import com.alsator.template.view.styles.Styles;

import java.util.ArrayList;

public class CustomTextField extends EditText {

    /**
     * Mirrors every watcher registered through addTextChangedListener; it is created in the
     * constructor before loadView, whose setInputType call iterates it.
     */
    private ArrayList<TextWatcher> _watchers = null;

    public CustomTextField(Context context) {
        super(context);

        _watchers = new ArrayList<>();

        loadView();
        updateState();
    }

    private void updateState() {
        setTextColor(isEnabled() ? Color.BLACK : Styles.colorGray);
    }

    private void loadView() {
        setLayoutParams(new CustomView.Rect(0, 0, 0, Styles.convertDPToPX(40f)));

        setPadding(Styles.marginDefault, 0, Styles.marginDefault, 0);

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(Styles.cornerRadiusDefault);
        shape.setColor(Color.WHITE);
        shape.setStroke(Styles.convertDPToPX(1f), Color.BLACK);
        setBackgroundDrawable(shape);

        setTypeface(Styles.fontDefault);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault);
        setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        _watchers.add(watcher);
    }

    @Override
    public void removeTextChangedListener(TextWatcher watcher) {
        super.removeTextChangedListener(watcher);
        _watchers.remove(watcher);
    }

    // Watchers are detached while the input type changes and attached again afterwards.
    @Override
    public void setInputType(int type) {
        // Iterates a copy because removeTextChangedListener and addTextChangedListener modify
        // _watchers; after both loops _watchers holds the same watchers in the same order.
        ArrayList<TextWatcher> watchers = new ArrayList<>(_watchers);
        for (TextWatcher watcher : watchers) {
            removeTextChangedListener(watcher);
        }
        // TextView.setInputType can switch the typeface, for example to monospace for password
        // types, so the current one is saved and set back.
        Typeface font = getTypeface();
        super.setInputType(type);
        setTypeface(font);
        for (TextWatcher watcher : watchers) {
            addTextChangedListener(watcher);
        }
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        // The same detach-and-reattach as in setInputType, so the superclass change runs with no
        // watchers attached.
        ArrayList<TextWatcher> watchers = new ArrayList<>(_watchers);
        for (TextWatcher watcher : watchers) {
            removeTextChangedListener(watcher);
        }
        super.setSingleLine(singleLine);
        for (TextWatcher watcher : watchers) {
            addTextChangedListener(watcher);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateState();
    }
}
