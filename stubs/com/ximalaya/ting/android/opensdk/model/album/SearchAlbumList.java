package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

/**
 * Replacement for the audio content SDK's SearchAlbumList (not served): one page of the albums a
 * keyword finds, {"total_page", "total_count", "current_page", "albums": [...]}.
 */
public class SearchAlbumList {
    private List<Album> albums;

    public List<Album> getAlbums() {
        return albums;
    }
}
