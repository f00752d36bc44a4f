package com.facebook;

import com.facebook.model.GraphObject;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's response: the graph objects found at the path asked for.
 */
public class Response {

    private final List<GraphObject> graphObjects;

    public Response(List<GraphObject> graphObjects) {
        this.graphObjects = graphObjects;
    }

    public List<GraphObject> getGraphObjectList() {
        return graphObjects;
    }
}
