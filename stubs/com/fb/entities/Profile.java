package com.fb.entities;

import com.facebook.model.GraphObject;

/**
 * Stand-in for the Facebook helper library's user profile, read from a graph object.
 */
public class Profile {

    private final GraphObject graphObject;

    private Profile(GraphObject graphObject) {
        this.graphObject = graphObject;
    }

    public static Profile create(GraphObject graphObject) {
        return new Profile(graphObject);
    }
}
