package com.alsator.template.valueObjects;

/**
 * One choice of a ContainerFormOptions.
 */
public class ContainerFormOption extends ContainerBase {
}
