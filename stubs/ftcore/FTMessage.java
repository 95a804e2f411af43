/*
 * Stand-in for the maker's request/response library (ftcore), written for this project from the
 * app's own calls: a message is a bag of named properties.
 */
package ftcore;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class FTMessage {
    private final LinkedHashMap<String, Object> _properties = new LinkedHashMap<>();

    public Map<String, Object> getProperties() {
        return _properties;
    }

    public void setProperty(String name, Object value) {
        _properties.put(name, value);
    }

    public String getPropertyString(String name) {
        Object value = _properties.get(name);
        return value == null ? null : value.toString();
    }

    public void setPropertyString(String name, String value) {
        setProperty(name, value);
    }

    public Integer getPropertyInteger(String name) {
        Object value = _properties.get(name);
        if (value instanceof Number)
            return ((Number) value).intValue();
        return value == null ? null : Integer.valueOf(value.toString());
    }

    public int getPropertyInt(String name) {
        Integer value = getPropertyInteger(name);
        return value == null ? 0 : value;
    }

    public void setPropertyInt(String name, int value) {
        setProperty(name, value);
    }

    public boolean getPropertyBoolean(String name) {
        Object value = _properties.get(name);
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }
}
