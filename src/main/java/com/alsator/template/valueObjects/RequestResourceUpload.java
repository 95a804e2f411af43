/*
 * Adds no members of its own; it is a distinct request type that carries only the inherited
 * properties and file paths.
 */
package com.alsator.template.valueObjects;

public class RequestResourceUpload extends RequestBaseFile {
}
