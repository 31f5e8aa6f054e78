// Stand-in for the Facebook Android SDK's com.facebook.model.GraphUser (the library is not available here).
// The signed-in user as the stand-in "me" request gives it: the id and name the run handed to Session.setUser.
package com.facebook.model;

/**
 * A class here; the SDK's GraphUser is an interface.
 */
public class GraphUser {
    private final String id;
    private final String name;

    public GraphUser(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "GraphUser{id=" + id + ", name=" + name + "}";
    }
}
