package com.facebook.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's graph object: named properties, kept in the order they are set.
 */
public class GraphObject {

    private final Map<String, Object> properties = new LinkedHashMap<>();

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }
}
