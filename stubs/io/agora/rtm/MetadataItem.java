// Stand-in for the Agora RTM SDK's MetadataItem: one key/value of a Metadata.
package io.agora.rtm;

public class MetadataItem {
    private final String key;
    private final String value;

    public MetadataItem(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
