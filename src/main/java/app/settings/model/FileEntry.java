/*
 * Records a file's name, its size as an int and its last-modified time as a long, all in public
 * mutable fields.
 */
package app.settings.model;

public class FileEntry {
    public String name;
    public int size;
    public long lastModified;

    public FileEntry(String name, int size, long lastModified) {
        this.name = name;
        this.size = size;
        this.lastModified = lastModified;
    }
}
