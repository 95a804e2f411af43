/*
 * File request for a project package. The IsFileRequest flag is kept as a property. The nested
 * response exposes the package's integer timestamp under the public key constant.
 */
package com.alsator.template.valueObjects;

import ftcore.FTResponse;

public class RequestProjectPackage extends RequestBaseFile {
    /**
     * The key is public so other code can read or set the flag by name without going through the
     * accessors.
     */
    public static final String PropertyIsFileRequest = "IsFileRequest";

    public class ResponseProjectPackage extends FTResponse {
        /**
         * A static final String is allowed in this non-static inner class because it is a
         * compile-time constant.
         */
        public static final String PropertyTimestamp = "Timestamp";

        /* Properties */
        public int getTimestamp() {
            return getPropertyInt(PropertyTimestamp);
        }

        public void setTimestamp(int timestamp) {
            setPropertyInt(PropertyTimestamp, timestamp);
        }
    }

    /* Properties */
    public boolean getIsFileRequest() {
        return getPropertyBoolean(PropertyIsFileRequest);
    }

    public void setIsFileRequest(boolean isFileRequest) {
        setProperty(PropertyIsFileRequest, isFileRequest);
    }
}
