/*
 * Holds a version as four numbers fixed at construction, in the order major, minor, build,
 * revision.
 */
package com.alsator.template.valueObjects;

/**
 * An application version: major.minor.build.revision.
 */
public class Version {
    private final int _major;
    private final int _minor;
    private final int _build;
    private final int _revision;

    public Version(int major, int minor, int build, int revision) {
        _major = major;
        _minor = minor;
        _build = build;
        _revision = revision;
    }

}
