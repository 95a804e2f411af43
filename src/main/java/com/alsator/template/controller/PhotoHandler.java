/*
 * Manages the picture of a photo form field. The add command takes a Uri, copies the file it
 * points to into the photos directory under a new GUID name and stores the copy's File on the
 * container; delete clears that reference. Both commands are attached when a photo container
 * initializes and released when it disposes.
 */
package com.alsator.template.controller;

import android.content.Context;
import android.net.Uri;

import com.alsator.template.commands.Command;
import com.alsator.template.globals.Globals;
import com.alsator.template.model.Database;
import com.alsator.template.model.Model;
import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.valueObjects.ContainerFormPhoto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoHandler extends BaseHandler {

    public PhotoHandler(DataSource dataSource, Model model, Database database, Context context)
    {
        super(dataSource, model, database, context);
    }

    /**
     * Reads the source through the Uri's path, so the Uri is expected to point at a local file.
     * Returns null when the picture could not be copied.
     */
    private File saveImage(Uri uriPicture)
    {
        File pictureAbsolutePath = new File(uriPicture.getPath());
        // Every copy is named GUID plus ".jpg", whatever the source file is called.
        File fileTo = new File(Globals.directoryPhotos, baseHandlerCreateGUID() + ".jpg");
        return copyFile(pictureAbsolutePath, fileTo) ? fileTo : null;
    }

    private boolean copyFile(File inputPath, File outputPath)
    {
        try (InputStream fileInputStream = new FileInputStream(inputPath);
             OutputStream fileOutputStream = new FileOutputStream(outputPath)) {
            byte[] buffer = new byte[1024];
            int length;

            // Copies in 1024-byte chunks until read returns -1 at end of stream; any exception,
            // opening included, gives false. Both streams close through try-with-resources.
            while ((length = fileInputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, length);
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Protected methods
     */
    @Override
    protected void baseHandlerContainerInitialize(ContainerBase container, boolean fromResume) {
        super.baseHandlerContainerInitialize(container, fromResume);

        if (container instanceof ContainerFormPhoto) {
            ContainerFormPhoto photoContainer = (ContainerFormPhoto)container;

            // Both commands carry the photo container as context; commandExecute acts only when
            // that context is a ContainerFormPhoto.
            photoContainer.setCommandAdd(new Command(this, container));
            photoContainer.setCommandDelete(new Command(this, container));
        }
    }

    @Override
    protected void baseHandlerContainerDispose(ContainerBase container, boolean fromSuspend) {
        super.baseHandlerContainerDispose(container, fromSuspend);

        if (container instanceof ContainerFormPhoto) {
            ContainerFormPhoto photoContainer = (ContainerFormPhoto)container;

            baseHandlerCommandDispose(photoContainer.getCommandAdd());
            photoContainer.setCommandAdd(null);

            baseHandlerCommandDispose(photoContainer.getCommandDelete());
            photoContainer.setCommandDelete(null);
        }
    }

    @Override
    public boolean commandExecute(Command command, Object sender, boolean simulate) {

        if (command.getContext() instanceof ContainerFormPhoto) {

            final ContainerFormPhoto photoContainer = (ContainerFormPhoto) command.getContext();

            if (command == photoContainer.getCommandAdd()) {
                // Add is unavailable while a photo is set, so the current photo must be deleted
                // before another can be added.
                if (photoContainer.getFilePathPhoto() != null) {
                    return false;
                }

                if (!(sender instanceof Uri)) {
                    return false;
                }

                if (!simulate) {
                    // A failed copy stores null, leaving the field empty as if nothing had been
                    // added.
                    photoContainer.setFilePathPhoto(saveImage((Uri) sender));
                }

            } else if (command == photoContainer.getCommandDelete()) {
                if (photoContainer.getFilePathPhoto() == null) {
                    return false;
                }

                if (!simulate) {
                    // Only the reference on the container is cleared here.
                    photoContainer.setFilePathPhoto(null);
                }

            }
        }

        return super.commandExecute(command, sender, simulate);
    }
}
