/*
 * Base class for pop-up pickers that stores the listener they report show, hide, save and cancel
 * events to, plus an arbitrary user context object a caller can attach and read back.
 */
package com.alsator.template.view.controls;

import android.content.Context;

public class CustomPickerBase extends CustomView {

    public interface ICustomPickerBaseListener {
        void pickerBaseDidHide(CustomPickerBase pickerBase);

        void pickerBaseDidShow(CustomPickerBase pickerBase);

        void pickerBaseDidSave(CustomPickerBase pickerBase);

        void pickerBaseDidCancel(CustomPickerBase pickerBase);
    }

    /**
     * Protected so subclasses call it directly; it may be null, and CustomPickerList checks for
     * that before each call.
     */
    protected ICustomPickerBaseListener _listener;
    private Object _userContext;

    public CustomPickerBase(Context context) {
        super(context);
    }

    public CustomPickerBase(Context context, Object data) {
        super(context, data);
    }

    public void setPickerListener(ICustomPickerBaseListener listener) {
        _listener = listener;
    }

    public void setUserContext(Object userContext) {
        _userContext = userContext;
    }

    public Object getUserContext() {
        return _userContext;
    }
}
