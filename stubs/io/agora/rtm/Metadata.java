// Stand-in for the Agora RTM SDK's Metadata: the key/value items of a user or channel.
package io.agora.rtm;

import java.util.ArrayList;

public class Metadata {
    private final ArrayList<MetadataItem> items = new ArrayList<>();

    public ArrayList<MetadataItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "Metadata {items: " + items + "}";
    }
}
