/*
 * Keeps the local project package and its resources current with the server. When the user becomes
 * authenticated or the app resumes, it queues a package metadata request. When a completed package
 * or resource request arrives, it either queues a file download for a newer package, or unpacks a
 * downloaded package next to itself, records its timestamp and queues one resource request per
 * missing resource. The loading flag of the topmost opened form shows whether a package request is
 * pending. The listeners registered in initialize are removed again in dispose.
 */
package com.alsator.template.controller;

import android.content.Context;

import com.content.ContentResource;
import com.alsator.template.model.Database;
import com.alsator.template.model.Model;
import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.valueObjects.ContainerForm;
import com.alsator.template.valueObjects.ObservableCollection;
import com.alsator.template.valueObjects.RequestProjectPackage;
import com.alsator.template.valueObjects.RequestResource;

import java.beans.PropertyChangeEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UpdateHandler
    extends BaseHandler
{
    public UpdateHandler(DataSource dataSource, Model model, Database database, Context context)
    {
        super(dataSource, model, database, context);
    }

    @Override
    public void initialize()
    {
        super.initialize();

        // User changes reach propertyChange, and each request added to the completed collection
        // reaches observableCollectionDidAddObject.
        _model.getUser().addPropertyChangeListener(this);
        _model.getRequestCompleted().addListener(this);
    }

    @Override
    public void dispose()
    {
        _model.getUser().removePropertyChangeListener(this);
        _model.getRequestCompleted().removeListener(this);

        super.dispose();
    }

    /**
     * Queues a package metadata request only for an authenticated user and only when no
     * RequestProjectPackage is already queued, so repeated resume and login events do not stack
     * requests.
     */
    private void downloadContent()
    {
        if ( !_model.getUser().isAuthenticated() )
            return;

        for ( Object request : _model.getRequests() )
            if ( request instanceof RequestProjectPackage )
                return;

        // Only the topmost opened container is marked, and only if it is a form.
        if ( _model.getOpenedContainers().peek() instanceof ContainerForm )
            ((ContainerForm)_model.getOpenedContainers().peek()).setLoading(true);

        _model.getRequests().add(new RequestProjectPackage());
    }

    /**
     * Queues one RequestResource per missing resource. The resource value is used as a file path
     * and its file name as the hash, so a value of "/files/abc.png" downloads to that path with
     * hash "abc.png". Entries leave the missing list only when their request completes.
     */
    private void downloadMissingResources()
    {
        if ( _model.getProject().getMissingResources().size() == 0 )
            return;
        
        for ( ContentResource resource : _model.getProject().getMissingResources() )
        {
            RequestResource request = new RequestResource();

            request.setContext(resource);
            request.setDownloadPath(new File(resource.getValue()));
            request.setHashWithExtension(request.getDownloadPath().getName());

            _model.getRequests().add(request);
        }
    }

    @Override
    protected void baseHandlerContainerLoad(ContainerBase container, boolean reload)
    {
        super.baseHandlerContainerLoad(container, reload);

        // The flag is reset first and set again if a package request is still queued, so a form
        // opened during a download still shows loading.
        if ( container instanceof ContainerForm )
        {
            ((ContainerForm)container).setLoading(false);

            for ( Object request : _model.getRequests() )
                if ( request instanceof RequestProjectPackage )
                {
                    ((ContainerForm)container).setLoading(true);
                    return;
                }
        }
    }

    @Override
    public void applicationDidResume()
    {
        super.applicationDidResume();
        
        downloadContent();
    }

    /**
     * Package requests come in two kinds: a metadata request compares timestamps, and a file
     * request (isFileRequest true) carries the package itself.
     */
    @Override
    public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object obj)
    {
        if ( collection != _model.getRequestCompleted() )
            return;

        if ( obj instanceof RequestProjectPackage )
        {
            // Removing the request from the completed collection lets it be handled only once.
            collection.remove(obj);

            RequestProjectPackage request = (RequestProjectPackage)obj;

            if ( _model.getOpenedContainers().peek() instanceof ContainerForm )
                ((ContainerForm)_model.getOpenedContainers().peek()).setLoading(false);

            if ( !request.getIsFileRequest() )
            {
                if ( request.getResponse() instanceof RequestProjectPackage.ResponseProjectPackage )
                {
                    RequestProjectPackage.ResponseProjectPackage response = (RequestProjectPackage.ResponseProjectPackage)request.getResponse();

                    // A differing timestamp triggers a file download to the project's package
                    // path. The new timestamp rides along as the "timestamp" property and is
                    // stored only after unpacking, so an interrupted download is retried. Equal
                    // timestamps go straight to the missing resources.
                    if ( _model.getProject().getTimestamp() != response.getTimestamp() )
                    {
                        if ( _model.getOpenedContainers().peek() instanceof ContainerForm )
                            ((ContainerForm)_model.getOpenedContainers().peek()).setLoading(true);

                        RequestProjectPackage newRequest = new RequestProjectPackage();

                        newRequest.setDownloadPath(_model.getProject().getFilePathPackage());
                        newRequest.setIsFileRequest(true);
                        
                        newRequest.setPropertyInt("timestamp", response.getTimestamp());

                        _model.getRequests().add(newRequest);
                    }
                    else
                        downloadMissingResources();
                }
            }
            else
            if ( request.getResponse() != null )
            if ( request.getResponse().getStatusCode().intValue() == 0 )
            {
                // If no package file exists, unpacked stays true and the timestamp is still
                // recorded. The file is deleted after unpacking whether or not it succeeded.
                boolean unpacked = true;

                if ( _model.getProject().getFilePathPackage().exists() )
                {
                    unpacked = unpackZip(_model.getProject().getFilePathPackage());
                    _model.getProject().getFilePathPackage().delete();
                }
                
                // A package that failed to unpack keeps the old timestamp, so it is downloaded again.
                if ( unpacked )
                    _model.getProject().setTimestamp(request.getPropertyInt("timestamp"));

                downloadMissingResources();
            }
        }
        else
        if ( obj instanceof RequestResource )
        {
            RequestResource request = (RequestResource)obj;

            // The context is the ContentResource set in downloadMissingResources.
            ContentResource resource = (ContentResource)request.getContext();

            request.removePropertyChangeListener(this);
            _model.getProject().getMissingResources().remove(resource);
        }
    }

    /**
     * Extracts every entry into the zip's own folder and returns true only if the whole archive
     * was read without an IOException. On failure it prints the stack trace and returns false,
     * leaving any files already written in place.
     */
    private boolean unpackZip(File file)
    {
        File folder = file.getParentFile();

        try ( ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(file))) )
        {
            String filename;

            ZipEntry zipEntry;

            // Each entry is copied in chunks of this buffer; read returns -1 at the end of the
            // current entry, not of the archive.
            byte[] buffer = new byte[1024];

            // The trailing separator stops a sibling folder such as "/a/bc" from passing the
            // prefix check for "/a/b".
            String folderPath = folder.getCanonicalPath() + File.separator;

            while ( (zipEntry = zipStream.getNextEntry()) != null )
            {
                filename = zipEntry.getName();

                // skip entries that would resolve outside the target folder
                if ( !new File(folder, filename).getCanonicalPath().startsWith(folderPath) )
                {
                    zipStream.closeEntry();
                    continue;
                }

                // Directory entries only create folders. A file entry whose parent folder does not
                // exist makes FileOutputStream throw, so unpackZip returns false.
                if ( zipEntry.isDirectory() )
                {
                    File directory = new File(folder, filename);

                    directory.mkdirs();
                    continue;
                }
                File fileEntry = new File(folder, filename);
                try ( FileOutputStream fileOutputStream = new FileOutputStream(fileEntry) )
                {
                    int n;
                    while ( (n = zipStream.read(buffer)) != -1 )
                        fileOutputStream.write(buffer, 0, n);
                }

                zipStream.closeEntry();
            }

            return true;
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {
        super.propertyChange(event);

        // downloadContent returns at once when the user is not authenticated, so a change to
        // "isAuthenticated" only queues a request after a login.
        if ( event.getSource() == _model.getUser() )
        if ( event.getPropertyName().equals("isAuthenticated") )
            downloadContent();
    }
}
