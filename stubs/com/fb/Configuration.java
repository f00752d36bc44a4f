package com.fb;

/**
 * Stand-in for the Facebook helper library's settings: the app's namespace for story objects.
 */
public class Configuration {

    private final String namespace;

    public Configuration(String namespace) {
        this.namespace = namespace;
    }

    public String getNamespace() {
        return namespace;
    }
}
