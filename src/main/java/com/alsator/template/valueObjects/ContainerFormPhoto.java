/*
 * Describes a photo field holding the picture's file, or null when there is none, along with its
 * add and delete commands. Only setFilePathPhoto reports a change, named "filePathPhoto" with the
 * old and new file; the command setters just store their argument.
 */
package com.alsator.template.valueObjects;

import com.alsator.template.commands.Command;

import java.io.File;

/**
 * A photo field: the picture's file in the photos folder, or null.
 */
public class ContainerFormPhoto extends ContainerFormBase {
    private File _filePathPhoto;
    private Command _commandAdd;
    private Command _commandDelete;

    public File getFilePathPhoto() {
        return _filePathPhoto;
    }

    public void setFilePathPhoto(File filePathPhoto) {
        File old = _filePathPhoto;
        _filePathPhoto = filePathPhoto;
        firePropertyChange("filePathPhoto", old, filePathPhoto);
    }

    public Command getCommandAdd() {
        return _commandAdd;
    }

    public void setCommandAdd(Command command) {
        _commandAdd = command;
    }

    public Command getCommandDelete() {
        return _commandDelete;
    }

    public void setCommandDelete(Command command) {
        _commandDelete = command;
    }
}
