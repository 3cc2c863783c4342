package app.travel.archive;

import java.io.IOException;

/**
 * Description of one zip entry of an import/export package: its path (entry name, or the local
 * file once extracted or before packing), name, storage and sizes. error holds the problem met
 * while packing or unpacking it; mark is free for the caller.
 */
public class ImportFile {
    public String path;
    public String name;
    public boolean compressed;
    public String comment;
    public byte[] extra;
    public long size;
    public long compressedSize;
    public IOException error;
    public String mark;

    public ImportFile(String path, String name, boolean compressed, String comment, byte[] extra, long size, long compressedSize) {
        this.path = path;
        this.name = name;
        this.compressed = compressed;
        this.comment = comment;
        this.extra = extra;
        this.size = size;
        this.compressedSize = compressedSize;
    }
}
