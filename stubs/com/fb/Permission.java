package com.fb;

/**
 * Stand-in for the Facebook helper library's permissions.
 */
public class Permission {

    public enum Type {
        READ, PUBLISH
    }
}
