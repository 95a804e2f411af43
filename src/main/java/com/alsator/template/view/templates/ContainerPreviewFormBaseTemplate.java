package com.alsator.template.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.view.controls.CustomView;
import com.alsator.template.view.styles.Styles;

/* * * Superclass for preview form * * * */
public class ContainerPreviewFormBaseTemplate extends ContainerPreviewBaseTemplate {

    /* Views */
    protected TextView _labelTitle;

    /**
     * Constructor
     *
     * @param container ContainerBase
     * @param context Context
     */
    public ContainerPreviewFormBaseTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    /* Template */
    @Override
    protected void loadView() {
        super.loadView();

        /* Initialize */
        if(previewFormBaseTemplateCreatesLabelTitle()) {
            // The label is only made when the hook returns true. Subclasses returning false leave
            // _labelTitle null, and code that uses it must check.
            _labelTitle = baseTemplateCreateLabel(this, new LabelParameters()
                    .text(_container.getTitle())
                    .font(Styles.fontMedium)
                    .fontSize(Styles.fontSizeBig)
            );
            CustomView.Rect frame = CustomView.Rect.getFrame(_labelTitle);
            frame.topMargin = Styles.marginDefault;
            frame.leftMargin = Styles.marginBig;
            // The label gets marginBig on both sides. For example, a width of 320 with marginBig
            // 16 gives 288.
            frame.width = getBounds().width - Styles.marginBig * 2;
            _labelTitle.setLayoutParams(frame);
        }
    }

    /** Creates and returns a CustomView that contains control views
     * @return CustomView
     */
    protected CustomView previewFormBaseTemplateCreateBox() {
        // The box sits below the title plus the title gap, or at y 0 without a title. Its height
        // is fixed at ten default margins.
        int widthMargin = Styles.marginBig;
        CustomView viewBox = new CustomView(getContext());
        addView(viewBox);

        /* Frame */
        CustomView.Rect frame = new CustomView.Rect(
                widthMargin,
                _labelTitle != null ? CustomView.Rect.getFrame(_labelTitle).bottom() + previewFormBaseTemplateGetMarginToTitleLabel() : 0,
                getBounds().width - widthMargin * 2,
                Styles.marginDefault * 10
        );
        viewBox.setFrame(frame);

        /* Shape */
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(Styles.cornerRadiusDefault);
        shape.setColor(Color.TRANSPARENT);
        // A 1dp gray outline on a transparent fill, so only the border is drawn.
        shape.setStroke(Styles.convertDPToPX(1), Styles.colorGray);
        viewBox.setBackgroundDrawable(shape);

        return viewBox;
    }

    /** Returns the margin between the title label and the content below it
     * @return int
     */
    protected int previewFormBaseTemplateGetMarginToTitleLabel() {
        // Integer division, so an odd margin rounds down. For example, 9 gives 4.
        return Styles.marginDefault / 2;
    }

    /** Returns if the template should create a label to display its title
     * @return boolean
     */
    protected boolean previewFormBaseTemplateCreatesLabelTitle() {
        return true;
    }

}
