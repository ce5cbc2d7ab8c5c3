/*
 * Holds one message's parameters in insertion order. Adding an existing key replaces its value but
 * keeps its first position, and getAllParameters hands out the map itself.
 */
package com.gv.card.service.commons.message;

import java.util.LinkedHashMap;
import java.util.Map;

public class RuntimeMessage {

    private final Map<String, Object> parameters = new LinkedHashMap<>();

    public void addParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public Map<String, Object> getAllParameters() {
        return parameters;
    }

    public Object getParameter(String key) {
        return parameters.get(key);
    }

    // Sensor readings arrive as text: "true" counts as Boolean.TRUE.
    public boolean getBooleanParameter(String key) {
        return Boolean.parseBoolean(String.valueOf(parameters.get(key)));
    }
}
