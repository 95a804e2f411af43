/*
 * A configurable button view that builds one of three layouts chosen by its Types value: a red
 * rounded Solid button with a centred white label, an Image button holding a single image view, or
 * a Radio row with a select icon followed by a label. The type passed to the constructor reaches
 * initialize as its data object and must be stored before loadView switches on it. Each setFrame
 * call lays out the child views again through updateLayout. setEnabled and setSelected refresh
 * appearance through updateState, which dims a disabled button and swaps the Radio icon.
 */
package com.alsator.template.view.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.template.R;
import com.alsator.template.view.styles.Styles;

public class CustomButton extends CustomView {

    public enum Types {
        Solid,
        Image,
        Radio
    }

    private TextView _labelTitle;
    private ImageView _viewImage;
    /**
     * Fixed at initialization; decides which children loadView creates and which branch
     * updateLayout and updateState take.
     */
    private Types _type;

    public CustomButton(Types type, Context context) {
        super(context, type);
    }

    @Override
    protected void initialize(Object data) {
        super.initialize(data);
        // The cast assumes the data is the Types value handed up by the constructor.
        _type = (Types)data;
    }

    @Override
    protected void updateState() {
        super.updateState();

        // Disabled buttons are drawn at 30% opacity and enabled ones fully opaque.
        setAlpha(isEnabled() ? 1f : 0.3f);

        if (_type == Types.Radio) {
            _viewImage.setImageResource(isSelected() ? R.mipmap.icon_select_active : R.mipmap.icon_select_inactive);
        }
    }

    private void updateLayout() {
        if (_type == Types.Image) {
            // These null checks are needed because loadView calls setFrame before it creates the
            // children, so the first layout pass finds them missing.
            if (_viewImage != null) {
                Rect rectangle = Rect.getFrame(_viewImage);
                // Centres the image: with bounds 100x60 and a 40x20 image, leftMargin = (100 - 40)
                // / 2 = 30 and topMargin = (60 - 20) / 2 = 20.
                rectangle.leftMargin = (getBounds().width - rectangle.width) / 2;
                rectangle.topMargin = (getBounds().height - rectangle.height) / 2;
                _viewImage.setLayoutParams(rectangle);
            }
        }
        else if (_type == Types.Radio) {
            if ((_labelTitle != null) && (_viewImage != null)) {
                Rect bounds = getBounds();
                // The label starts past the icon's right edge plus one default margin, and takes
                // the remaining width and the full height.
                bounds.leftMargin = Rect.getFrame(_viewImage).right() + Styles.marginDefault;
                bounds.width = getBounds().width - bounds.leftMargin;
                bounds.height = getBounds().height;
                _labelTitle.setLayoutParams(bounds);
            }
        }
        else {
            if (_labelTitle != null) {
                // The Solid label fills the bounds, inset horizontally by the default margin only.
                _labelTitle.setLayoutParams(getBounds().inset(new Size(Styles.marginDefault, 0)));
            }
        }
    }

    @Override
    protected void loadView() {
        super.loadView();

        switch (_type) {
            case Solid:
            {
                // Only the height is fixed here, 50dp converted to pixels; the width stays 0 until
                // a later setFrame.
                setFrame(new Rect(0, 0, 0, Styles.convertDPToPX(50f)));

                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(Styles.cornerRadiusDefault);
                shape.setColor(Styles.colorRed);
                shape.setStroke(Styles.convertDPToPX(1f), Styles.colorGray);
                setBackgroundDrawable(shape);

                _labelTitle = new TextView(getContext());
                addView(_labelTitle);
                _labelTitle.setGravity(Gravity.CENTER);
                _labelTitle.setTextColor(Color.WHITE);
                _labelTitle.setTypeface(Styles.fontDefault);
                _labelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault);
            }
            break;

            case Image:
                _viewImage = new ImageView(getContext());
                addView(_viewImage);
                break;

            case Radio:
            {
                BitmapDrawable imageTemplate = (BitmapDrawable)getContext().getResources().getDrawable(R.mipmap.icon_select_inactive);
                // The row height is the icon bitmap height plus one default margin above and one
                // below.
                setFrame(new Rect(0, 0, 0, imageTemplate.getBitmap().getHeight() + (Styles.marginDefault * 2)));

                _viewImage = new ImageView(getContext());
                addView(_viewImage);
                // The icon is vertically centred: with a 24px bitmap and an 8px margin the row is
                // 40px high, so the top offset is (40 - 24) / 2 = 8.
                _viewImage.setLayoutParams(new Rect(0, (getBounds().height - imageTemplate.getBitmap().getHeight()) / 2, imageTemplate.getBitmap().getWidth(), imageTemplate.getBitmap().getHeight()));

                _labelTitle = new TextView(getContext());
                addView(_labelTitle);
                _labelTitle.setTextColor(Color.BLACK);
                _labelTitle.setTypeface(Styles.fontMedium);
                _labelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault);
                _labelTitle.setGravity(Gravity.CENTER_VERTICAL);
            }
            break;
        }

        // Applies the initial alpha and, for Radio, the initial icon once the children exist.
        updateState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateState();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateState();
    }

    @Override
    public void setFrame(Rect rectangle) {
        super.setFrame(rectangle);
        updateLayout();
    }

    /**
     * The title setters and setTitleColor need a label, which only Solid and Radio buttons create.
     */
    public void setTitle(int resourceIDTitle) {
        _labelTitle.setText(resourceIDTitle);
    }

    public void setTitle(String title) {
        _labelTitle.setText(title);
    }

    /**
     * Needs an image view, so it applies to the Image or Radio type. The image view is sized to
     * the bitmap, then the button is resized to that image's bounds, and through setFrame the
     * image is centred again.
     */
    public void setImage(int resourceIDImage) {
        BitmapDrawable image = (BitmapDrawable)getContext().getResources().getDrawable(resourceIDImage);
        _viewImage.setLayoutParams(new Rect(0, 0, image.getBitmap().getWidth(), image.getBitmap().getHeight()));
        _viewImage.setImageDrawable(image);
        setFrame(Rect.getBounds(_viewImage));
    }

    public void setTitleColor(int color) {
        _labelTitle.setTextColor(color);
    }
}
