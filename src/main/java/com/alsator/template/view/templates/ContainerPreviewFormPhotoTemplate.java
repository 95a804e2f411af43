/*
 * Previews a photo form as a bordered box holding a full-size capture button, an image view and a
 * delete button. Capture has two phases. A click asks for the camera permission through the
 * container's permission command. A later "permissions" change calls capturePhoto(false), which
 * registers a result listener and opens the camera to write into a shared temp file. On success,
 * the add command receives the photo's URI, and a "filePathPhoto" change redraws the image and the
 * buttons. updatePhoto scales the bitmap to fit inside the box, less a margin, and centres it.
 */
package com.alsator.template.view.templates;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.alsator.template.MainActivity;
import com.alsator.template.R;
import com.alsator.template.globals.Globals;
import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.valueObjects.ContainerFormPhoto;
import com.alsator.template.view.controls.CustomView;
import com.alsator.template.view.styles.Bitmaps;
import com.alsator.template.view.styles.Styles;

import java.beans.PropertyChangeEvent;

/* * * Preview Container FormPhoto * * */
public class ContainerPreviewFormPhotoTemplate extends ContainerPreviewFormBaseTemplate {

    /* Template structure */
    private ContainerFormPhoto _photoContainer;
    /**
     * Visible only while the container has no photo file path.
     */
    private CustomView _buttonCapture;
    /**
     * Visible whenever the container's delete command can execute.
     */
    private CustomView _buttonDelete;
    /**
     * A child of the box, so updatePhoto reads its parent's bounds for scaling.
     */
    private ImageView _viewPhoto;

    /**
     * Constructor
     *
     * @param container ContainerBase
     * @param context Context
     */
    public ContainerPreviewFormPhotoTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    /* Template */
    @Override
    protected void initialize(Object container) {
        super.initialize(container);

        /* Initialize */
        _photoContainer = (ContainerFormPhoto)container;
    }

    @Override
    protected void updateState() {
        super.updateState();

        /* State */
        _buttonCapture.setVisibility(_photoContainer.getFilePathPhoto() == null ? View.VISIBLE : View.GONE);
        _buttonDelete.setVisibility(_photoContainer.getCommandDelete().canExecute() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void buttonClicked(View button) {
        super.buttonClicked(button);

        /* Buttons */
        if(button == _buttonCapture) {
            // With true, this only requests permission; the camera opens later, from
            // propertyChange.
            capturePhoto(true);
        }
        else if(button == _buttonDelete) {
            _photoContainer.getCommandDelete().execute();
        }
    }

    /** Captures a photo
     * @param request boolean
     */
    private void capturePhoto(boolean request) {

        if(request) {

            /* Request camera permission */
            if(_container.getCommandPermission() != null &&
               _container.getCommandPermission().canExecute(Manifest.permission.CAMERA)) {
                    // If there is no permission command or it cannot execute, no capture follows.
                    _container.getCommandPermission().execute(Manifest.permission.CAMERA);
            }
        }
        else {

            /* Register listener */
            MainActivity.getSharedActivity().setActivityResultListener(new MainActivity.MainActivityResultListener() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {

                    /* Verify */
                    if(resultCode != Activity.RESULT_OK) {
                        return;
                    }

                    // Defaults to the temp file the camera was told to write to, and uses the URI
                    // in the returned data if there is one.
                    Uri uriPhoto = Uri.fromFile(Globals.fileImageTemp);
                    if(data != null && data.getData() instanceof Uri) {
                        uriPhoto = data.getData();
                    }

                    _photoContainer.getCommandAdd().execute(uriPhoto);
                }

                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }
            });

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Gives the camera app read and write access to the content URI passed as the output.
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Wraps the temp file in a content URI from the app's ".provider" FileProvider
            // authority.
            Uri photoURI = FileProvider.getUriForFile(getContext(),
                    getContext().getApplicationContext().getPackageName() + ".provider",
                    Globals.fileImageTemp);

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // Uses request code 1.
            MainActivity.getSharedActivity().startActivityForResult(cameraIntent, 1);
        }
    }

    /* View */
    /** Updates the photo */
    private void updatePhoto() {
        // Clears the image first, so every early return below leaves the view blank.
        _viewPhoto.setImageResource(android.R.color.transparent);

        /* Verify */
        if(!getIsLoaded()) {
            // After unload this returns at once, leaving the image cleared.
            return;
        }

        /* Verify */
        if(_photoContainer.getFilePathPhoto() == null) {
            return;
        }

        if(!_photoContainer.getFilePathPhoto().exists()) {
            return;
        }

        /* Scale */
        CustomView viewParent = (CustomView)_viewPhoto.getParent();
        // The bitmap is decoded against the box's size; a null result leaves the view blank.
        Bitmap bitmapPhoto = Bitmaps.getBitmapFromFile(_photoContainer.getFilePathPhoto(), viewParent.getBounds().size());
        if(bitmapPhoto == null) {
            return;
        }

        /* Scale bitmap */
        int widthContent = viewParent.getBounds().width - (Styles.marginDefault * 2);
        int heightContent = viewParent.getBounds().height - (Styles.marginDefault * 2);
        // Fits to the height first, then to the width if that overflows. For example, a 300x200
        // box with a margin of 10 gives a content area of 280x180. A 400x200 bitmap gets scale
        // 0.9, and 400×0.9=360 is over 280, so the scale drops to 0.7. The frame then becomes
        // 280x140.
        double scale = (double)heightContent / (double)bitmapPhoto.getHeight();

        if(bitmapPhoto.getWidth() * scale > widthContent) {
            scale = (double)widthContent / (double)bitmapPhoto.getWidth();
        }

        CustomView.Rect frame = new CustomView.Rect(0, 0, (int)(bitmapPhoto.getWidth() * scale), (int)(bitmapPhoto.getHeight() * scale));
        // Centres the frame in the full box. In the example the offsets are (300-280)/2=10 and
        // (200-140)/2=30.
        frame = frame.offset((viewParent.getBounds().width - frame.width) / 2, (viewParent.getBounds().height - frame.height) / 2);
        _viewPhoto.setLayoutParams(frame);
        _viewPhoto.setImageBitmap(bitmapPhoto);
    }

    /* Preview */
    @Override
    public void load() {
        super.load();

        /* Update */
        updatePhoto();
    }

    @Override
    public void unload() {
        super.unload();

        /* Update */
        updatePhoto();
    }

    @Override
    protected void loadView() {
        super.loadView();

        /* Box */
        CustomView viewBox = previewFormBaseTemplateCreateBox();

        /* Photo controls */
        _buttonCapture = baseTemplateCreateButtonImage(viewBox, R.mipmap.icon_photo);
        // The capture button fills the whole box, so any tap on the empty box starts a capture.
        _buttonCapture.setFrame(new CustomView.Rect(0, 0, viewBox.getFrame().width, viewBox.getBounds().height));

        /* Photo */
        _viewPhoto = new ImageView(getContext());
        // Added after the capture button, so the photo is drawn above it.
        viewBox.addView(_viewPhoto);

        /* Buttons */
        _buttonDelete = baseTemplateCreateButtonImage(viewBox, R.mipmap.button_remove);
        // Centres the delete button near the right edge, at the box's vertical middle.
        _buttonDelete.setCenter(viewBox.getBounds().width - _buttonDelete.getFrame().width / 2 - Styles.marginDefault, viewBox.getBounds().centerY());
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        /* Model */
        if(event.getSource() == _photoContainer) {
            if(event.getPropertyName().equals("filePathPhoto")) {
                // Redraws the photo, then updates the button visibility for the new path.
                updatePhoto();
                updateState();
            }
            else if(event.getPropertyName().equals("permissions")) {
                // The second phase: opens the camera once the permission state changes.
                capturePhoto(false);
            }
        }
    }
}
