/*
 * Base for preview templates that shrinks its height to fit its visible children once the view is
 * loaded. When the container's select command can run, it also lays an empty button over the
 * bounds that runs that command on click. It offers a two-phase QR scan: a call with request set
 * to true only asks the container's permission command for the camera. A later call with false
 * registers a result listener on the shared activity and opens the capture activity. The trimmed
 * result then goes to previewBaseTemplateQRCodeScanCompleted, which subclasses override.
 */
package com.alsator.template.view.templates;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.alsator.template.MainActivity;
import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.view.controls.CustomView;
import com.google.zxing.client.android.CaptureActivity;

public class ContainerPreviewBaseTemplate extends ContainerBaseTemplate {

    /* Controls */
    protected CustomView _buttonSelect;

    /**
     * Constructor
     *
     * @param container ContainerBase
     * @param context Context
     */
    public ContainerPreviewBaseTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    /* Template */
    @Override
    protected void buttonClicked(View button) {
        super.buttonClicked(button);

        /* Commands */
        if(button == _buttonSelect) {
            // _buttonSelect exists only if the select command could execute at load time, and the
            // container itself is passed as the command argument.
            _container.getCommandSelect().execute(_container);
        }
    }

    @Override
    protected void loadViewCompleted() {
        // Runs super first so the child views already exist when sizeToFit measures them.
        super.loadViewCompleted();

        /* Initialize */
        sizeToFit();
        if(previewBaseTemplateCanSelect()) {
            // Created after sizeToFit, so getBounds() already has the fitted height and the button
            // covers the whole sized view.
            _buttonSelect = baseTemplateCreateButtonEmpty(this, getBounds());
        }
    }

    /** Sizes the view to fit its content */
    protected void sizeToFit() {
        // The union starts from a zero rect, so the new height is the bottom of the lowest visible
        // child. For example, children with bottoms 40 and 120 give a height of 120. GONE children
        // are skipped, but INVISIBLE ones still count.
        CustomView.Rect frameContent = CustomView.Rect.zero();

        for(int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if(view.getVisibility() != View.GONE) {
                frameContent = frameContent.union(CustomView.Rect.getFrame(view));
            }
        }

        CustomView.Rect frame = getFrame();
        // Only the height changes; the width and position of the frame are kept.
        frame.height = frameContent.bottom();
        setFrame(frame);
    }

    /** Returns if the user can select a container
     * @return boolean
     */
    protected boolean previewBaseTemplateCanSelect() {
        // Checks for null first, so a container without a select command just reports false.
        return _container.getCommandSelect() != null &&
               _container.getCommandSelect().canExecute(_container);
    }

    /* Permissions */
    /** Starts a QR Code scan */
    protected void previewBaseTemplateQRCodeScanStart() {
        // The default entry point asks for the camera permission first instead of scanning at
        // once.
        previewBaseTemplateQRCodeScanStart(true);
    }

    /** Starts a QR Code scan
     * @param request boolean
     */
    protected void previewBaseTemplateQRCodeScanStart(boolean request) {

        // With request set to true, this only asks for permission and no scan starts here. A
        // subclass must call again with false once permission arrives, as the QR code template
        // does on a "permissions" change.
        if(request) {

            /* Request camera permission */
            if(_container.getCommandPermission() != null &&
                    _container.getCommandPermission().canExecute(Manifest.permission.CAMERA)) {
                // If there is no permission command or it cannot execute, nothing happens and no
                // scan follows.
                _container.getCommandPermission().execute(Manifest.permission.CAMERA);
            }
        }
        else {

            /* Register listener */
            MainActivity.getSharedActivity().setActivityResultListener(new MainActivity.MainActivityResultListener() {
                // The listener is registered before the capture activity starts, so the result can
                // be delivered to it.
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {

                    /* Verify */
                    if(resultCode != Activity.RESULT_OK) {
                        // Cancelled or failed scans are dropped without calling the completion
                        // hook.
                        return;
                    }

                    // The capture activity returns the decoded text in the "SCAN_RESULT" extra.
                    String valueScanned = data.getStringExtra("SCAN_RESULT");

                    if(valueScanned == null) {
                        return;
                    }

                    // Surrounding whitespace is removed before the value reaches subclasses.
                    valueScanned = valueScanned.trim();

                    previewBaseTemplateQRCodeScanCompleted(valueScanned);
                }

                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
            });

            /* Start scan view */
            Intent intent = new Intent(MainActivity.getSharedActivity().getApplicationContext(), CaptureActivity.class);
            intent.setAction("com.google.zxing.client.android.SCAN");
            // Asks the capture activity not to keep a scan history; the request code used is 0.
            intent.putExtra("SAVE_HISTORY", false);
            MainActivity.getSharedActivity().startActivityForResult(intent, 0);
        }
    }

    @Override
    protected boolean baseTemplateIsPreview() {
        // Marks every template derived from this class as a preview.
        return true;
    }

    /** Called with the scanned value; subclasses override to handle it */
    protected void previewBaseTemplateQRCodeScanCompleted(String value) { }
}
