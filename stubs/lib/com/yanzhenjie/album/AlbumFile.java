// Stand-in for Album (com.yanzhenjie.album), which no registry serves in a form the app compiles against: only the members this app calls.
package com.yanzhenjie.album;

public class AlbumFile {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    private final String mPath;
    private final int mMediaType;

    AlbumFile(String path, int mediaType) {
        mPath = path;
        mMediaType = mediaType;
    }

    public String getPath() {
        return mPath;
    }

    public int getMediaType() {
        return mMediaType;
    }
}
