package com.fb.entities;

import com.facebook.model.GraphObject;

/**
 * Stand-in for the Facebook helper library's Open Graph story and its objects.
 */
public class Story {

    public static class StoryObject {

        private final GraphObject graphObject;

        private StoryObject(GraphObject graphObject) {
            this.graphObject = graphObject;
        }

        public static StoryObject create(GraphObject graphObject) {
            return new StoryObject(graphObject);
        }

        public GraphObject getGraphObject() {
            return graphObject;
        }
    }
}
