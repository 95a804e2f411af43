/*
 * Abstract base for requests that move a file. It keeps a local download path and upload path as
 * ordinary Java fields, not in the property bag that the inherited accessors use.
 */
package com.alsator.template.valueObjects;

import java.io.File;

public abstract class RequestBaseFile extends RequestBase {
    private File _downloadPath;
    private File _uploadPath;

    public File getDownloadPath() {
        return _downloadPath;
    }
    public void setDownloadPath(File downloadPath) {
        _downloadPath = downloadPath;
    }

    public File getUploadPath() {
        return _uploadPath;
    }
    public void setUploadPath(File uploadPath) {
        _uploadPath = uploadPath;
    }
}
