/*
 * Immutable pairing of a name with a long size; neither value is checked.
 */
package app.antivirus;

public class NameSizePair {

    private String name;
    private long size;

    public NameSizePair(String name, long size) {
        this.name = name;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }
}
