package com.solvodor.iwds.datatransactor;

/**
 * One piece of a file on its way over the link: the file's name and length, where the piece
 * starts and its bytes.
 */
final class FileChunk {
    final String name;
    final long length;
    final long offset;
    final byte[] bytes;

    FileChunk(String name, long length, long offset, byte[] bytes) {
        this.name = name;
        this.length = length;
        this.offset = offset;
        this.bytes = bytes;
    }
}
