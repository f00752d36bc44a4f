package com.fb.entities;

import com.facebook.model.GraphObject;

/**
 * Stand-in for the Facebook helper library's feed post: its fields as a graph object.
 */
public class Feed {

    private final GraphObject graphObject;

    private Feed(GraphObject graphObject) {
        this.graphObject = graphObject;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    public static class Builder {

        private final GraphObject fields = new GraphObject();

        public Builder setMessage(String message) {
            fields.setProperty("message", message);
            return this;
        }

        public Builder setName(String name) {
            fields.setProperty("name", name);
            return this;
        }

        public Builder setCaption(String caption) {
            fields.setProperty("caption", caption);
            return this;
        }

        public Builder setDescription(String description) {
            fields.setProperty("description", description);
            return this;
        }

        public Builder setPicture(String picture) {
            fields.setProperty("picture", picture);
            return this;
        }

        public Builder setLink(String link) {
            fields.setProperty("link", link);
            return this;
        }

        public Feed build() {
            return new Feed(fields);
        }
    }
}
