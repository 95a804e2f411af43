/*
 * Loads the project's content file into the first opened container and reloads it whenever the
 * project's Timestamp property changes. initialize registers on the project before the first load,
 * and dispose unregisters before the base class tears down. On a load, new containers are created
 * and attached, and only then are the previous children and their descendants killed. QR code
 * containers get a scan command when they are initialized and lose it when disposed.
 * commandExecute writes a String sender into the QR code's text.
 */
package com.alsator.template.controller;

import android.content.Context;

import com.alsator.template.commands.Command;
import com.alsator.template.model.Database;
import com.alsator.template.model.Model;
import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.valueObjects.ContainerForm;
import com.alsator.template.valueObjects.ContainerQRCode;
import com.alsator.template.valueObjects.Observable;
import com.alsator.template.valueObjects.Project;
import com.content.ContentContainer;
import com.content.ContentHandler;
import com.content.ContentResource;

import java.io.File;
import java.util.ArrayList;

/**
 * The project's content data: reads data.xml into the root form's fields (at start and whenever
 * the project's timestamp changes), lists the resources whose files are missing, allows only forms
 * to be selected, and gives QR codes their scan command.
 */
public class DataHandler extends BaseHandler {

    public DataHandler(DataSource dataSource, Model model, Database database, Context context)
    {
        super(dataSource, model, database, context);
    }

    @Override
    public void initialize()
    {
        super.initialize();

        // Listening starts before the first load, so a timestamp change raised from here on also
        // triggers loadContent.
        _model.getProject().addListener(this);
        loadContent();
    }

    @Override
    public void dispose()
    {
        // Unregistering happens before the base dispose, the reverse of the order in initialize.
        _model.getProject().removeListener(this);

        super.dispose();
    }

    /**
     * Replaces the root form's children with the containers of data.xml, when it is on disk.
     */
    private void loadContent()
    {
        File file = _model.getProject().getFilePathData();
        // With no file, the form's children and the missing-resources list stay as they were.
        if (!file.exists())
            return;

        ContentHandler content;
        try {
            content = new ContentHandler(file, ContainerBase.class.getPackage().getName());
        } catch (Exception ex) {
            // A file that cannot be read or parsed is ignored in the same way: the previous
            // content and missing list are kept.
            return;
        }

        // Index 0 of the opened-containers stack is taken as the root form, so the stack must
        // already hold at least one container here.
        ContainerBase form = _model.getOpenedContainers().get(0);
        // Captured before setChildren so the replaced containers can still be reached and killed
        // afterwards.
        ArrayList<ContentContainer> containersOld = form.getChildren();

        for (ContentContainer container : content.getContainers()) {
            // The parent is set before containerCreate, so the container is already linked to the
            // form when it is created; its descendants are created after it, parent first.
            container.setParent(form);
            containerCreate((ContainerBase) container);
            for (ContainerBase descendant : ContentHandler.getAllContainerFromParent(container, ContainerBase.class))
                containerCreate(descendant);
        }
        form.setChildren(content.getContainers());

        // Old containers are killed child first, the reverse of the creation order above.
        for (ContentContainer container : containersOld) {
            for (ContainerBase descendant : ContentHandler.getAllContainerFromParent(container, ContainerBase.class))
                containerKill(descendant);
            containerKill((ContainerBase) container);
        }

        // The list is rebuilt on each successful load, and each resource's value is treated as a
        // file path. For example, with three resources of which one path is absent, the list ends
        // up holding just that one.
        _model.getProject().getMissingResources().clear();
        for (ContentResource resource : content.getResources())
            if (!new File(resource.getValue()).exists())
                _model.getProject().getMissingResources().add(resource);
    }

    @Override
    protected void baseHandlerContainerInitialize(ContainerBase container, boolean fromResume)
    {
        super.baseHandlerContainerInitialize(container, fromResume);

        // The command's context is the container itself, which is what commandExecute checks to
        // recognise it.
        if (container instanceof ContainerQRCode)
            ((ContainerQRCode) container).setCommandScan(new Command(this, container));
    }

    @Override
    protected void baseHandlerContainerDispose(ContainerBase container, boolean fromSuspend)
    {
        super.baseHandlerContainerDispose(container, fromSuspend);

        if (container instanceof ContainerQRCode) {
            // The command is disposed and then cleared, so a later initialize installs a fresh
            // one.
            baseHandlerCommandDispose(((ContainerQRCode) container).getCommandScan());
            ((ContainerQRCode) container).setCommandScan(null);
        }
    }

    /**
     * Only a form has a page of its own.
     */
    @Override
    protected boolean baseHandlerContainerCanSelect(ContainerBase container)
    {
        // Any container that is not a form returns false, so it cannot be selected.
        return container instanceof ContainerForm;
    }

    @Override
    public boolean commandExecute(Command command, Object sender, boolean simulate)
    {
        if (command.getContext() instanceof ContainerQRCode) {
            ContainerQRCode container = (ContainerQRCode) command.getContext();

            if (command == container.getCommandScan()) {
                // A sender that is not a String rejects the scan, in simulate mode too. With
                // simulate set, a String passes the check but the text is left unchanged.
                if (!(sender instanceof String))
                    return false;

                if (!simulate)
                    container.setText((String) sender);
            }
        }

        // Every command, the scan included, still goes through the base handler.
        return super.commandExecute(command, sender, simulate);
    }

    @Override
    public void observablePropertyChanged(Observable instance, String propertyName, Object oldValue, Object newValue)
    {
        super.observablePropertyChanged(instance, propertyName, oldValue, newValue);

        // Only the project's Timestamp triggers a reload; any other property, or any other
        // observable, only reaches the base handler.
        if (instance == _model.getProject() && propertyName.equals(Project.Properties.Timestamp))
            loadContent();
    }
}
