package com.alsator.template.valueObjects;

/**
 * Options of which one is chosen through a picker.
 */
public class ContainerFormDropdown extends ContainerFormOptions {
}
