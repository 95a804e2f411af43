package com.alsator.template.view;

import android.content.Context;

import com.alsator.template.model.Model;
import com.alsator.template.view.controls.CustomView;

/**
 * Abstract CustomView that keeps the app Model as a field for subclasses and drops it again in
 * dispose.
 */
public abstract class BaseView extends CustomView {
    /* Members */
    protected Model _model;

    /* Lifecycle */
    public BaseView(Context context, Model model) {
        super(context, model);

    }

    /* Helpers */
    protected void initialize(Object parameter) {
        super.initialize(parameter);
        // The parameter is cast to Model, so a non-Model argument throws ClassCastException.
        _model = (Model) parameter;
    }

    public void dispose() {
        // The model reference is cleared before super.dispose runs.
        _model = null;
        super.dispose();
    }
}
