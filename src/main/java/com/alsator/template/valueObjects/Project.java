/*
 * Holds one project's state: its identifier, the File locations of its content directory, data,
 * package and template, a collection of missing content resources, an integer timestamp and a
 * leads-syncing flag. Only the timestamp and leads-syncing setters notify observers, passing a key
 * from the nested Properties class. The other setters change their field silently, so listeners
 * learn nothing of identifier or path changes.
 */
package com.alsator.template.valueObjects;

import com.content.ContentResource;

import java.io.File;

public class Project extends Observable {
    /**
     * Property names passed to notify. Observers compare the name they receive against these
     * constants, as MainView does with IsLeadsSyncing.
     */
    public final class Properties {
        public static final String Identifier = "identifier";
        public static final String Timestamp = "timestamp";
        public static final String IsLeadsSyncing = "isLeadsSyncing";
    }

    private String _identifier;
    private File _directoryContent;
    private File _filePathData;
    private File _filePathPackage;
    private File _filePathTemplate;
    /**
     * Created once in the constructor and never replaced, because there is no setter. Every caller
     * of getMissingResources therefore shares and can observe the same instance.
     */
    private ObservableCollection<ContentResource> _missingResources;
    private int _timestamp = 0;
    private boolean _isLeadsSyncing;

    public Project() {
        super();
        _missingResources = new ObservableCollection<>();
    }

    public String getIdentifier() {
        return _identifier;
    }

    public void setIdentifier(String identifier) {
        _identifier = identifier;
    }

    public File getDirectoryContent() {
        return _directoryContent;
    }

    public void setDirectoryContent(File directoryContent) {
        _directoryContent = directoryContent;
    }

    public File getFilePathData() {
        return _filePathData;
    }

    public void setFilePathData(File filePathData) {
        _filePathData = filePathData;
    }

    public File getFilePathPackage() {
        return _filePathPackage;
    }

    public void setFilePathPackage(File filePathPackage) {
        _filePathPackage = filePathPackage;
    }

    public File getFilePathTemplate() {
        return _filePathTemplate;
    }

    public void setFilePathTemplate(File filePathTemplate) {
        _filePathTemplate = filePathTemplate;
    }

    public int getTimestamp() {
        return _timestamp;
    }

    public void setTimestamp(int timestamp) {
        _timestamp = timestamp;
        // The field is stored before notify is called, so a listener that reads getTimestamp
        // during the callback sees the new value.
        notify(Properties.Timestamp);
    }

    public ObservableCollection<ContentResource> getMissingResources() {
        return _missingResources;
    }

    /**
     * The primitive field is boxed on return, so the result is never null.
     */
    public Boolean isLeadsSyncing() {
        return _isLeadsSyncing;
    }

    /**
     * The Boolean is unboxed into a primitive field, so passing null throws NullPointerException
     * before any listener is notified.
     */
    public void setIsLeadsSyncing(Boolean isLeadsSyncing) {
        _isLeadsSyncing = isLeadsSyncing;
        notify(Properties.IsLeadsSyncing);
    }
}
