package com.alsator.template.valueObjects;

/**
 * File request that names a resource by its hash plus file extension, stored as a string property.
 * The inherited file paths supply the local locations.
 */
public class RequestResource extends RequestBaseFile {
    public static final String PropertyHashWithExtension = "HashWithExtension";

    /* Properties */
    public String getHashWithExtension() {
        return getPropertyString(PropertyHashWithExtension);
    }

    public void setHashWithExtension(String hashWithExtension) { setPropertyString(PropertyHashWithExtension, hashWithExtension); }
}
