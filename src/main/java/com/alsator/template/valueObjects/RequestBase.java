/*
 * Base for the app's server requests. Each field is kept in the FTRequest property bag under a
 * string key rather than in a Java field. The keys carry user and project identifiers, device type
 * and identifier, and application build. Subclasses add their own keys with the same getPropertyX
 * and setProperty pattern.
 */
package com.alsator.template.valueObjects;

import ftcore.FTRequest;

public class RequestBase extends FTRequest {
    /**
     * Value meant for setDeviceType when the request comes from this Android client.
     */
    public static final int DeviceTypeAndroid = 1;
    /**
     * A negative sentinel status code that covers both an unreachable server and an error
     * response, as one case.
     */
    public static final int StatusCodeNotReachableOrError = -1;

    /* Properties */
    public String getIdentifierUser() {
        return getPropertyString("IdentifierUser");
    }
    public void setIdentifierUser(String identifierUser) {
        setProperty("IdentifierUser", identifierUser);
    }

    public String getIdentifierProject() {
        return getPropertyString("IdentifierProject");
    }
    public void setIdentifierProject(String identifierProject) {
        setProperty("IdentifierProject", identifierProject);
    }

    /**
     * Read back as a boxed Integer, so the result may be null when the key was never set.
     */
    public Integer getDeviceType() {
        return getPropertyInteger("DeviceType");
    }
    public void setDeviceType(Integer deviceType) {
        setProperty("DeviceType", deviceType);
    }

    public String getDeviceIdentifier() {
        return getPropertyString("DeviceIdentifier");
    }
    public void setDeviceIdentifier(String deviceIdentifier) {
        setProperty("DeviceIdentifier", deviceIdentifier);
    }

    public String getApplicationBuild() {
        return getPropertyString("ApplicationBuild");
    }
    public void setApplicationBuild(String applicationBuild) {
        setProperty("ApplicationBuild", applicationBuild);
    }
}
