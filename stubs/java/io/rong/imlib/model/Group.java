/*
 * Stand-in for io.rong.imlib.model.Group of the RongCloud IM SDK (IMLib 2.x), which no registry
 * serves. A group as the chat shows it: id and name (the app also passes a portrait, which the
 * stand-in's views do not show). Written from the app's callers.
 */
package io.rong.imlib.model;

import android.net.Uri;

public class Group {
    private final String id;
    private final String name;

    public Group(String id, String name, Uri portraitUri) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
