/*
 * Stand-in for the maker's request/response library (ftcore): a request to the server, its
 * response once answered, a caller's context and its property-change listeners.
 */
package ftcore;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;

public class FTRequest extends FTMessage {
    private final PropertyChangeSupport _changes = new PropertyChangeSupport(this);
    private FTResponse _response;
    private Object _context;

    public FTResponse getResponse() {
        return _response;
    }

    public void setResponse(FTResponse response) {
        FTResponse old = _response;
        _response = response;
        _changes.firePropertyChange("response", old, response);
    }

    public Object getContext() {
        return _context;
    }

    public void setContext(Object context) {
        _context = context;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changes.removePropertyChangeListener(listener);
    }

    public boolean isListener(PropertyChangeListener listener) {
        return Arrays.asList(_changes.getPropertyChangeListeners()).contains(listener);
    }
}
