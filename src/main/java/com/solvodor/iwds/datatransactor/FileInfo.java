package com.solvodor.iwds.datatransactor;

import java.io.Serializable;

/**
 * A file one end of the link offers to send: its name and length, and the chunk size and index the
 * transfer uses.
 */
public class FileInfo implements Serializable {
    public String name;
    public long length;
    public int chunkSize;
    public int chunkIndex;

    public FileInfo(String name, long length, int chunkSize, int chunkIndex) {
        this.name = name;
        this.length = length;
        this.chunkSize = chunkSize;
        this.chunkIndex = chunkIndex;
    }
}
