package com.alsator.template.view.templates;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.content.ContentContainer;
import com.alsator.template.MainActivity;
import com.alsator.template.R;
import com.alsator.template.commands.Command;
import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.valueObjects.Observable;
import com.alsator.template.valueObjects.ObservableCollection;
import com.alsator.template.view.controls.CustomButton;
import com.alsator.template.view.controls.CustomTextField;
import com.alsator.template.view.controls.CustomView;
import com.alsator.template.view.controls.ObservableScrollView;
import com.alsator.template.view.selectors.ContainerPreviewTemplateSelector;
import com.alsator.template.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
 * Base class for container templates.
 */
public class ContainerBaseTemplate extends CustomView implements Observable.IObservableListener, Command.Listener,
    ObservableCollection.IObservableCollectionListener<Object>, ObservableScrollView.IObservableScrollViewListener,
    View.OnFocusChangeListener, TextWatcher, CustomView.ICustomViewListener, PropertyChangeListener
{
    // snippet - view

    protected ContainerBase    _container;
    /**
     * Child templates created by baseTemplateAddContainers. Load, show, hide and unload are
     * forwarded to each of them after this template's own step.
     */
    protected ArrayList<ContainerBaseTemplate> _templates;
    protected ScrollView       _viewScroll;
    protected CustomView       _viewScrollContent;
    protected EditText         _textFieldCurrent;

    /**
     * 0 means the keyboard is treated as hidden. Otherwise this is the height that was subtracted
     * from the resized view and must be added back.
     */
    private int _keyboardHeight;

    /**
     * Constructor.
     * @param container The current container.
     * @param context The global application context that the template should execute in.
     */
    public ContainerBaseTemplate(final ContainerBase container, final Context context)
    {
        super(context, container);
    }

    @Override
    protected void initialize(final Object initializer)
    {
        super.initialize(initializer);
        // The initializer must be a ContainerBase, or this cast fails.
        _container = (ContainerBase)initializer;
        customViewExecuteCommand(_container.getCommandInitialize(), baseTemplateIsPreview());
    }

    @Override
    public void dispose()
    {
        customViewExecuteCommand(_container.getCommandDispose(), baseTemplateIsPreview());
    }

    @Override
    protected void buttonClicked(final View button)
    {
        super.buttonClicked(button);
        // Any button click also dismisses the keyboard.
        baseTemplateKeyboardHide();
    }

    @Override
    public void load()
    {
        super.load();

        // A layout height of 0 marks a scroll view that has not been sized yet, so only the first
        // load fits it to the template bounds. Later loads keep the current height, including one
        // reduced for the keyboard.
        if (_viewScroll != null && _viewScroll.getLayoutParams().height == 0)
        {
            _viewScroll.setLayoutParams(getBounds());
            baseTemplateViewScrollUpdateContentSize();
        }

        customViewExecuteCommand(_container.getCommandLoad(), baseTemplateIsPreview());
        // The listener is removed again in unload, so load and unload must stay paired.
        _container.addPropertyChangeListener(this);
        // Runs after the load command, so the state reflects anything that command changed.
        updateState();

        if (_templates != null)
        {
            for (final ContainerBaseTemplate viewController : _templates)
            {
                viewController.load();
            }
        }
    }

    @Override
    public void show()
    {
        super.show();
        customViewExecuteCommand(_container.getCommandShow(), baseTemplateIsPreview());

        if (_templates != null)
        {
            for (final ContainerBaseTemplate viewController : _templates)
            {
                viewController.show();
            }
        }
    }

    @Override
    public void hide()
    {
        super.hide();
        customViewExecuteCommand(_container.getCommandHide(), baseTemplateIsPreview());
        // Hiding a template also dismisses the keyboard and restores any view resized for it.
        baseTemplateKeyboardHide();

        if (_templates != null)
        {
            for (final ContainerBaseTemplate viewController : _templates)
            {
                viewController.hide();
            }
        }
    }

    @Override
    public void unload()
    {
        super.unload();
        // The listener is removed before the unload command runs, so changes made by that command
        // are not observed here.
        _container.removePropertyChangeListener(this);
        customViewExecuteCommand(_container.getCommandUnload(), baseTemplateIsPreview());

        if (_templates != null)
        {
            for (final ContainerBaseTemplate viewController : _templates)
            {
                viewController.unload();
            }
        }
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        // background
        if (baseTemplateIsPreview())
        {
            // Preview templates draw no background of their own.
            setBackgroundColor(Color.TRANSPARENT);
        }
        else
        {
            // The resource must be a BitmapDrawable, or this cast fails.
            BitmapDrawable background = (BitmapDrawable)getContext().getResources().getDrawable(R.mipmap.bg_tiles);
            // The bitmap is tiled in both directions rather than stretched.
            background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

            setBackgroundDrawable(background);
        }

        // scroll view
        if (baseTemplateViewScrollIsVisible())
        {
            _viewScroll = new ScrollView(getContext());
            // Index 0 places the scroll view beneath any children added later.
            addView(_viewScroll, 0);
            // load() sizes the scroll view only while this layout height is 0.
            _viewScroll.setLayoutParams(new Rect());

            _viewScrollContent = new CustomView(getContext());
            _viewScroll.addView(_viewScrollContent);
            _viewScrollContent.setFrame(getBounds());
            // Padding is vertical only; horizontal placement is left to each child's frame.
            _viewScrollContent.setPadding(0, Styles.marginDefault, 0, Styles.marginDefault);
        }
    }

    /**
     * Determines if the scrollview should be added to the hierarchy.
     * @return A value indicating if the scrollview is visible.
     */
    protected boolean baseTemplateViewScrollIsVisible()
    {
        // Previews are built without a scroll view, so _viewScroll and _viewScrollContent stay
        // null there.
        return baseTemplateIsPreview() == false;
    }

    /**
     * Updates the size of the scroll view content to reflect the actual child content.
     */
    protected void baseTemplateViewScrollUpdateContentSize()
    {
        if (_viewScrollContent == null)
        {
            return;
        }

        // Starting from a zero rect keeps the origin inside the union, so space above the first
        // child counts.
        Rect contentFrame = Rect.zero();

        for (int i=0; i<_viewScrollContent.getChildCount(); i++)
        {
            View view = _viewScrollContent.getChildAt(i);

            // GONE children take no space and are ignored, but INVISIBLE ones still count.
            if (view.getVisibility() != View.GONE)
            {
                contentFrame = contentFrame.union(Rect.getFrame(view));
            }
        }

        // The content keeps its origin at 0,0 and extends to the furthest right and bottom edges.
        // Example: children spanning y 10 to 50 and 60 to 120 give a content height of 120.
        _viewScrollContent.setFrame(new Rect(0, 0, contentFrame.right(), contentFrame.bottom()));
    }

    /**
     * Adds ViewControllers for all containers to a view.
     * @param view The view to add the viewcontrollers to.
     * @param containers The containers to add.
     * @return An array containing all the viewControllers for the containers.
     */
    protected ArrayList<ContainerBaseTemplate> baseTemplateAddContainers(ViewGroup view, final ArrayList<ContentContainer> containers)
    {
        // Replaces the list without hiding or unloading the previous templates, so callers must
        // tear those down first.
        _templates = new ArrayList<>();

        for (final ContentContainer container : containers)
        {
            final ContainerBaseTemplate viewController = ContainerPreviewTemplateSelector.selectTemplateForContainer((ContainerBase)container, getContext());

            view.addView(viewController);
            _templates.add(viewController);

            // Children added after this template is loaded or shown catch up at once, so their
            // lifecycle matches the parent's.
            if (getIsLoaded())
            {
                viewController.load();
            }

            if (getIsVisible())
            {
                viewController.show();
            }
        }

        return _templates;
    }

    /**
     * Sets an editfield text without triggering observers if the setting is identical.
     * @param text The text to set.
     * @param editText The edit text to set the value of.
     */
    protected void baseTemplateSetTextFieldText(final String text, EditText editText)
    {
        String editTextString = editText.getText().toString();

        // Empty text and null are treated as the same value, so switching between them does not
        // call setText.
        if (editTextString != null && editTextString.equals(""))
        {
            editTextString = null;
        }

        String comparisonString = text;

        if (comparisonString != null && comparisonString.equals(""))
        {
            comparisonString = null;
        }

        // setText runs only on a real change, which keeps text watchers from firing for an
        // identical value.
        if (TextUtils.equals(editTextString, comparisonString) == false)
        {
            editText.setText(comparisonString);
        }
    }

    /**
     * Creates an image view.
     * @param containerView The view to add the image view to. Can be null.
     * @param imageID ID of the image to use.
     * @return An ImageView showing the image for imageID.
     */
    protected ImageView baseTemplateCreateImageView(ViewGroup containerView, int imageID)
    {
        // The resource must be a bitmap drawable; other drawable types fail this cast.
        BitmapDrawable bitmapDrawable = (BitmapDrawable)getContext().getResources().getDrawable(imageID);
        ImageView imageView = new ImageView(getContext());

        if (containerView != null)
        {
            containerView.addView(imageView);
        }

        // The view is sized to the bitmap's pixel dimensions.
        imageView.setLayoutParams(new Rect(0, 0, bitmapDrawable.getBitmap().getWidth(), bitmapDrawable.getBitmap().getHeight()));
        imageView.setImageDrawable(bitmapDrawable);
        return imageView;
    }

    /**
     * Parameters for creating a label.
     */
    protected class LabelParameters
    {
        /**
         * Fields left null receive defaults in baseTemplateCreateLabel, which writes those
         * defaults back into this object.
         */
        public String text;
        public Rect frame;
        public Typeface font;
        public Float fontSize;
        public Integer alignment;
        public Integer color;

        /**
         * Each setter returns this so calls can be chained.
         */
        public LabelParameters text(String text)
        {
            this.text = text;
            return this;
        }

        public LabelParameters frame(Rect frame)
        {
            this.frame = frame;
            return this;
        }

        public LabelParameters font(Typeface font)
        {
            this.font = font;
            return this;
        }

        public LabelParameters fontSize(Float fontSize)
        {
            this.fontSize = fontSize;
            return this;
        }

        public LabelParameters alignment(Integer alignment)
        {
            this.alignment = alignment;
            return this;
        }

        public LabelParameters color(Integer color)
        {
            this.color = color;
            return this;
        }
    }

    /**
     * Creates a label.
     * @param containerView The view to add the label to. Can be null.
     * @param parameters The label parameters.
     * @return A label matching the parameters.
     */
    protected TextView baseTemplateCreateLabel(ViewGroup containerView, LabelParameters parameters)
    {
        // Defaults are written into the caller's parameters object, so reusing that object keeps
        // them.
        if (parameters.frame == null)
        {
            parameters.frame = Rect.zero();
        }

        if (parameters.font == null)
        {
            parameters.font = Styles.fontDefault;
        }

        if (parameters.fontSize == null)
        {
            parameters.fontSize = Styles.fontSizeDefault;
        }

        if (parameters.alignment == null)
        {
            parameters.alignment = Gravity.LEFT;
        }

        if (parameters.color == null)
        {
            parameters.color = Styles.colorTextDefault;
        }

        Rect frame = new Rect(parameters.frame);

        // A width of 0 means the label takes the width of its container, or of this template when
        // none is given, less the default margin on each side.
        if (frame.width == 0)
        {
            frame.leftMargin = Styles.marginDefault;
            final View view = containerView != null ? containerView : this;
            frame.width = view.getLayoutParams().width - Styles.marginDefault * 2;
        }

        TextView textView = new TextView(getContext());

        if (containerView != null)
        {
            containerView.addView(textView);
        }

        textView.setTypeface(parameters.font);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parameters.fontSize);
        textView.setGravity(parameters.alignment);
        textView.setTextColor(parameters.color);

        if (parameters.text != null)
        {
            textView.setText(parameters.text);
            // With text, the frame takes the measured size, capped at the frame width. Without
            // text the frame stays as computed above.
            frame.setSize(customViewMeasureViewWithMaxWidth(textView, frame.width));
        }

        // Only a horizontally centred alignment (CENTER or CENTER_HORIZONTAL) centres the label.
        if ((parameters.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL)
        {
            // Centers the measured label horizontally. Example: bounds 320 wide and a label 200
            // wide give a left margin of 60.
            frame.leftMargin = (Rect.getBounds(containerView != null ? containerView : this).width - frame.width) / 2;
        }

        textView.setLayoutParams(frame);
        return textView;
    }

    /**
     * Creates a button.
     * @param containerView The view to add the button to. Can be null.
     * @param type Button type to use.
     * @param textId The text of the button.
     * @return CustomButton using the type and text.
     */
    protected CustomButton baseTemplateCreateButton(ViewGroup containerView, CustomButton.Types type, int textId)
    {
        return baseTemplateCreateButton(containerView, type, getContext().getString(textId));
    }

    /**
     * Creates a button.
     * @param containerView The view to add the button to. Can be null.
     * @param type Button type to use.
     * @param text The text of the button.
     * @return CustomButton using the type and text.
     */
    protected CustomButton baseTemplateCreateButton(ViewGroup containerView, CustomButton.Types type, String text)
    {
        CustomButton button = new CustomButton(type, getContext());

        if (containerView != null)
        {
            containerView.addView(button);
        }

        // Uses the full template width minus a margin on each side, keeping the button's own
        // height.
        button.setFrame(new Rect(Styles.marginDefault, 0, getBounds().width - Styles.marginDefault * 2, button.getFrame().height));
        button.setTitle(text);
        button.setOnClickListener(this);
        return button;
    }

    /**
     * Creates an image button.
     * @param containerView The view to add the button to. Can be null.
     * @param imageID Image to use.
     * @return CustomButton with an image.
     */
    protected CustomButton baseTemplateCreateButtonImage(ViewGroup containerView, int imageID)
    {
        CustomButton button = new CustomButton(CustomButton.Types.Image, getContext());

        if (containerView != null)
        {
            containerView.addView(button);
        }

        button.setImage(imageID);
        button.setOnClickListener(this);
        return button;
    }

    /**
     * Creates an empty tappable view.
     * @param containerView The view to add the view to. Can be null.
     * @param frame Frame of the view.
     * @return An empty tappable view.
     */
    protected CustomView baseTemplateCreateButtonEmpty(ViewGroup containerView, Rect frame)
    {
        CustomView view = new CustomView(getContext());

        if (containerView != null)
        {
            containerView.addView(view);
        }

        view.setFrame(frame);
        view.setOnClickListener(this);
        return view;
    }

    /**
     * Creates a textfield without a placeholder.
     * @param containerView The view to add the textfield to. Can be null.
     * @return An empty CustomTextField.
     */
    protected CustomTextField baseTemplateCreateTextField(ViewGroup containerView)
    {
        return baseTemplateCreateTextField(containerView, null);
    }

    /**
     * Creates a textfield.
     * @param containerView The view to add the textfield to. Can be null.
     * @param resourceIdPlaceHolder Resource id for a placeholder value. No placeholder when null.
     * @return An empty CustomTextField.
     */
    protected CustomTextField baseTemplateCreateTextField(ViewGroup containerView, Integer resourceIdPlaceHolder)
    {
        CustomTextField textField = new CustomTextField(getContext());

        if (containerView != null)
        {
            containerView.addView(textField);
        }

        // Width follows the container's layout params, or this template's when no container is
        // given, minus a margin on each side.
        textField.setLayoutParams(new Rect(Styles.marginDefault, 0, (containerView != null ? containerView.getLayoutParams() : getLayoutParams()).width - Styles.marginDefault * 2, textField.getLayoutParams().height));

        if (resourceIdPlaceHolder != null)
        {
            // Used as a string resource id. Null leaves the field without a hint.
            textField.setHint(resourceIdPlaceHolder);
        }

        // Focus changes keep _textFieldCurrent up to date.
        textField.setOnFocusChangeListener(this);
        textField.addTextChangedListener(this);
        return textField;
    }

    /**
     * Programmatically hides the keyboard.
     */
    protected void baseTemplateKeyboardHide()
    {
        // Nothing to do unless the keyboard is currently recorded as shown.
        if (_keyboardHeight == 0)
        {
            return;
        }

        // Restores the resized view and clears _keyboardHeight before the input method is asked to
        // hide.
        customViewKeyboardDidHideWithHeight(_keyboardHeight);

        View view = MainActivity.getSharedActivity().getCurrentFocus();

        // With nothing focused, the layout is still restored but the input method is not asked to
        // hide.
        if (view == null)
        {
            return;
        }

        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // Moving focus to this template takes it from the text field, which clears
        // _textFieldCurrent.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * Programmatically shows the keyboard.
     * @param editText The edit text to show the keyboard for.
     */
    protected void baseTemplateKeyboardShow(final EditText editText)
    {
        // Opens the keyboard by sending a synthetic tap to the field 100 ms later, down then up at
        // 0,0, instead of calling the input method directly.
        editText.postDelayed(new Runnable()
        {
            @Override
            @SuppressLint("Recycle")
            public void run()
            {
                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 100);
    }

    /**
     * Subclasses may return a different view. Its layout params must be FrameLayout.LayoutParams,
     * or the keyboard resize fails its cast.
     */
    protected View baseTemplateKeyboardGetViewToResize()
    {
        return _viewScroll;
    }

    @Override
    public void customViewKeyboardDidShowWithHeight(final int height)
    {
        super.customViewKeyboardDidShowWithHeight(height);

        // Only the first notification while the keyboard is shown is applied, so repeated ones do
        // not shrink the view again.
        if (_keyboardHeight > 0)
        {
            return;
        }

        _keyboardHeight = height;

        if (customViewHandlesKeyboard())
        {
            View view = baseTemplateKeyboardGetViewToResize();

            if (view != null)
            {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
                // Example: a scroll view 800 high with a keyboard 300 high becomes 500, and the
                // hide path adds 300 back.
                layoutParams.height -= height;
                view.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void customViewKeyboardDidHideWithHeight(final int height)
    {
        super.customViewKeyboardDidHideWithHeight(height);

        // Ignored unless a show was recorded, so the height is never added back twice.
        if (_keyboardHeight == 0)
        {
            return;
        }

        _keyboardHeight = 0;

        if (customViewHandlesKeyboard())
        {
            View view = baseTemplateKeyboardGetViewToResize();

            if (view != null)
            {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)view.getLayoutParams();
                // Adds back the height passed in. baseTemplateKeyboardHide passes the stored show
                // height, so the two match.
                layoutParams.height += height;
                view.setLayoutParams(layoutParams);
            }
        }
    }

    // snippet - model

    @Override
    public void commandCanExecuteChanged(Command command)
    {
        // Re-evaluates enabled states whenever a command's ability to run changes.
        updateState();
    }

    // snippet - control

    @Override
    public void observablePropertyChanged(Observable observable, String propertyName, Object oldValue, Object newValue)
    {

    }

    /**
     * Empty defaults let subclasses override only the callbacks they use.
     */
    @Override
    public void observableCollectionDidAddObject(ObservableCollection<Object> observableCollection, Object object)
    {

    }

    @Override
    public void observableCollectionDidRemoveObject(ObservableCollection<Object> observableCollection, Object object)
    {

    }

    // snippet - extern

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (hasFocus == false)
        {
            _textFieldCurrent = null;
            return;
        }

        // Focus gained by a non-EditText leaves the current field unchanged, while a null view
        // clears it.
        if (v != null && v instanceof EditText == false)
        {
            return;
        }

        _textFieldCurrent = (EditText)v;
    }

    @Override
    public void customViewDidUpdateBounds(CustomView view)
    {

    }

    @Override
    public void scrollChanged(ObservableScrollView scrollView, int x, int y)
    {

    }

    @Override
    public void scrollEnded(ObservableScrollView scrollView, boolean byTouch)
    {

    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {

    }

    // snippet - inline

    protected boolean baseTemplateIsPreview()
    {
        // Subclasses return true for previews. That drops the background and scroll view and
        // passes the flag to every container command.
        return false;
    }

    /**
     * Returns the container represented by the template.
     * @return The container.
     */
    public ContainerBase getContainer()
    {
        return _container;
    }
}
