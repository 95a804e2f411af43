package com.alsator.template.valueObjects;

/**
 * Options of which any may be chosen.
 */
public class ContainerFormCheckboxes extends ContainerFormOptions {
}
