/*
 * Describes a text field whose line mode and keyboard come from the "type" and "keyboard"
 * attributes, with single and text as the defaults when an attribute is absent. It also keeps the
 * entered text and reports each change as "text".
 */
package com.alsator.template.valueObjects;

/**
 * A text field, single or multi-line, with the keyboard it asks for.
 */
public class ContainerFormInput extends ContainerFormBase {
    public enum Types {
        single,
        multi
    }

    public enum Keyboards {
        text,
        mail,
        phone,
        numbers
    }

    private String _text;

    public Types getType() {
        // A present value must match a constant name exactly, for example "multi"; any other value
        // makes valueOf throw IllegalArgumentException.
        return getAttribute("type") == null ? Types.single : Types.valueOf(getAttribute("type"));
    }

    public Keyboards getKeyboard() {
        return getAttribute("keyboard") == null ? Keyboards.text : Keyboards.valueOf(getAttribute("keyboard"));
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        String old = _text;
        _text = text;
        firePropertyChange("text", old, text);
    }
}
