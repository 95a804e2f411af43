/*
 * Previews a QR code container with a horizontally centred scan button. A click starts the base
 * class's permission request. When the container reports a "permissions" change, the actual scan
 * starts, and the scanned text goes to the container's scan command.
 */
package com.alsator.template.view.templates;

import android.content.Context;
import android.view.View;

import com.alsator.template.R;
import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.valueObjects.ContainerQRCode;
import com.alsator.template.view.controls.CustomButton;

import java.beans.PropertyChangeEvent;

/* * * Preview Container QRCode * * */
public class ContainerPreviewQRCodeTemplate extends ContainerPreviewBaseTemplate {

    /* Template structure */
    private ContainerQRCode _qrCodeContainer;

    /* Controls */
    private CustomButton _buttonScan;

    /**
     * Constructor
     *
     * @param container ContainerBase
     * @param context Context
     */
    public ContainerPreviewQRCodeTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    /* Common */
    @Override
    protected void initialize(Object container) {
        super.initialize(container);

        /* Initialize */
        _qrCodeContainer = (ContainerQRCode)container;
    }

    @Override
    protected void buttonClicked(View button) {
        super.buttonClicked(button);

        /* Commands */
        if(button == _buttonScan) {
            // Only asks for the camera permission; the scan itself starts from propertyChange.
            previewBaseTemplateQRCodeScanStart();
        }
    }

    @Override
    protected void loadView() {
        super.loadView();

        /* Controls */
        _buttonScan = baseTemplateCreateButtonImage(this, R.mipmap.icon_qr);
        // Moves the button to the horizontal centre and keeps its vertical position.
        _buttonScan.setCenter(getBounds().width / 2, _buttonScan.getCenter().y);
    }

    /* BaseTemplate */
    @Override
    protected void previewBaseTemplateQRCodeScanCompleted(String value) {
        // Receives the trimmed scan result from the base class's activity result listener.
        _qrCodeContainer.getCommandScan().execute(value);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        /* Model */
        if(event.getSource() == _container) {
            if(event.getPropertyName().equals("permissions")) {
                // Second phase: skips the permission request and opens the capture activity.
                previewBaseTemplateQRCodeScanStart(false);
            }
        }
    }
}
