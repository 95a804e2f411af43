/*
 * Root screen view. loadView builds a header image scaled to full width, a ContainersView filling
 * the space below it, a small round sync indicator, and a dimmed full-screen overlay with a
 * spinner. updateState shows the overlay while the user is authenticating and colours the
 * indicator by the project's leads-syncing flag. It runs when the user's isAuthenticating property
 * or the project's IsLeadsSyncing property changes. Lifecycle calls are passed on to the direct
 * CustomView children. Changes in height are read as the soft keyboard opening or closing and
 * broadcast to every CustomView below.
 */
package com.alsator.template.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alsator.template.R;
import com.alsator.template.model.Model;
import com.alsator.template.valueObjects.Observable;
import com.alsator.template.valueObjects.Project;
import com.alsator.template.view.controls.CustomView;
import com.alsator.template.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public class MainView extends BaseView implements Observable.IObservableListener, PropertyChangeListener {
    /* Views */
    private RelativeLayout _viewAuthenticating;
    /**
     * Round status indicator, drawn red while leads are syncing and green otherwise.
     */
    private CustomView _viewSyncing;

    /* Variables */
    private int _heightBeforeKeyboard = 0;

    /* Lifecycle */
    public MainView(Context context, Model model) {
        super(context, model);
    }

    /* Helpers */
    private ArrayList<CustomView> getCustomSubviews() {
        // Only direct children are collected, not nested ones. ContainersView counts because it
        // extends CustomView through BaseView.
        ArrayList<CustomView> customSubviews = new ArrayList<>();
        for (int index = 0; index < getChildCount(); index++) {
            View view = getChildAt(index);
            if (view instanceof CustomView) {
                customSubviews.add((CustomView) view);
            }
        }

        return customSubviews;
    }

    /* CustomView */
    protected void updateState() {
        super.updateState();

        // This dereferences views that loadView creates, so updateState must not run before
        // loadView.
        _viewAuthenticating.setVisibility(_model.getUser().isAuthenticating() ? VISIBLE : GONE);

        // A new drawable is made on each call. A corner radius of half the width turns the square
        // indicator into a circle: a side of 20 gives a radius of 10, using integer division.
        GradientDrawable background = new GradientDrawable();
        background.setColor(_model.getProject().isLeadsSyncing() ? Color.RED : Color.GREEN);
        background.setCornerRadius(_viewSyncing.getBounds().width / 2);
        _viewSyncing.setBackgroundDrawable(background);
    }

    public void load() {
        super.load();

        // Both listeners are attached here and detached in unload, so state updates arrive only
        // while the view is loaded.
        _model.getUser().addPropertyChangeListener(this);
        _model.getProject().addListener(this);

        for (CustomView subview: getCustomSubviews()) {
            subview.load();
        }
    }

    public void show() {
        super.show();

        for (CustomView subview: getCustomSubviews()) {
            subview.show();
        }
    }

    public void hide() {
        super.hide();

        for (CustomView subview: getCustomSubviews()) {
            subview.hide();
        }
    }

    public void unload() {
        super.unload();

        _model.getUser().removePropertyChangeListener(this);
        _model.getProject().removeListener(this);

        for (CustomView subview: getCustomSubviews()) {
            subview.unload();
        }
    }

    /* View */
    protected void loadView() {
        super.loadView();

        // Header
        BitmapDrawable backgroundHeader = (BitmapDrawable) getContext().getResources().getDrawable(R.mipmap.header);
        Context context = getContext();
        ImageView viewHeader = new ImageView(context);
        addView(viewHeader);
        // The height scales the bitmap to the full width while keeping its aspect ratio. For
        // example, a width of 1080 and a 540x200 bitmap give 1080/540 × 200 = 400.
        viewHeader.setLayoutParams(new Rect(0, 0, getBounds().width, (int) ((getBounds().width / (double) backgroundHeader.getBitmap().getWidth()) * backgroundHeader.getBitmap().getHeight())));
        viewHeader.setImageDrawable(backgroundHeader);

        // Container
        ContainersView viewContainers = new ContainersView(context, _model);
        addView(viewContainers);
        Rect frame = getBounds();
        // Containers start at the header's bottom edge, and their height shrinks by the same
        // amount. A height of 1920 below a header ending at 400 leaves 1520.
        frame.topMargin = Rect.getFrame(viewHeader).bottom();
        frame.height -= frame.topMargin;
        viewContainers.setFrame(frame);

        // Syncing
        int margin = Styles.marginDefault / 2;
        _viewSyncing = new CustomView(context);
        addView(_viewSyncing);
        // The indicator is a margin-by-margin square, inset a quarter of marginDefault from the
        // right edge and sitting half a marginDefault above the header's bottom.
        _viewSyncing.setFrame(new Rect(getBounds().width - margin - Styles.marginDefault / 4, Rect.getFrame(viewHeader).bottom() - margin - Styles.marginDefault / 2, margin, margin));

        // Authenticating
        _viewAuthenticating = new RelativeLayout(context);
        // Added last, so the overlay draws over the header, the containers and the indicator.
        addView(_viewAuthenticating);
        _viewAuthenticating.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // 80% opaque black: 255 × 0.8 = 204 alpha.
        _viewAuthenticating.setBackgroundColor(Color.argb((int) (255 * 0.8f), 0, 0, 0));
        ProgressBar viewProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        _viewAuthenticating.addView(viewProgress);
        RelativeLayout.LayoutParams progressLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        viewProgress.setLayoutParams(progressLayoutParams);

        // Main
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (oldw == 0) { //No previous size yet when the view is first laid out
            return;
        }

        // The work is posted so it runs after the current layout pass rather than inside
        // onSizeChanged.
        post(new Runnable() {
            @Override
            public void run() {
                // With a baseline of 1800: opening a keyboard to 1000 reports a show of 800.
                // Resizing it to 1100 reports a hide of 800, then a show of 700. Closing it back
                // to 1800 reports only a hide of 700.
                if (_heightBeforeKeyboard == 0) {
                    _heightBeforeKeyboard = oldh;
                }

                if (oldh != _heightBeforeKeyboard) {
                    customViewKeyboardDidHideWithHeight(_heightBeforeKeyboard - oldh);
                }

                if (h < _heightBeforeKeyboard) {
                    customViewKeyboardDidShowWithHeight(_heightBeforeKeyboard - h);
                }
            }
        });
    }

    @Override
    public void customViewKeyboardDidShowWithHeight(final int height) {
        super.customViewKeyboardDidShowWithHeight(height);

        // The keyboard height is forwarded to every CustomView that
        // customViewGetAllSubViewsOfClass returns, after this view has handled it.
        for (CustomView subview: customViewGetAllSubViewsOfClass(CustomView.class)) {
            subview.customViewKeyboardDidShowWithHeight(height);
        }
    }

    @Override
    public void customViewKeyboardDidHideWithHeight(final int height) {
        super.customViewKeyboardDidHideWithHeight(height);

        for (CustomView subview: customViewGetAllSubViewsOfClass(CustomView.class)) {
            subview.customViewKeyboardDidHideWithHeight(height);
        }
    }

    /* PropertyChangeListener */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only the user's isAuthenticating change triggers a refresh. Events from other sources or
        // with other names are ignored.
        if (evt.getSource() == _model.getUser()) {
            if (evt.getPropertyName().equals("isAuthenticating")) {
                updateState();
            }
        }
    }

    /* Observer */
    @Override
    public void observablePropertyChanged(Observable observable, String property, Object oldValue, Object newValue) {
        if (observable == _model.getProject()) {
            // Only the leads-syncing flag refreshes state. Timestamp notifications from the same
            // project are ignored.
            if (property.equals(Project.Properties.IsLeadsSyncing)) {
                updateState();
            }
        }
    }
}
