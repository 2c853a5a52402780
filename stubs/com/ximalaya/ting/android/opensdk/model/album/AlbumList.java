package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

/**
 * Replacement for the audio content SDK's AlbumList (not served): one page of a category's
 * albums, {"total_page", "total_count", "current_page", "albums": [...]}.
 */
public class AlbumList {
    private List<Album> albums;

    public List<Album> getAlbums() {
        return albums;
    }
}
