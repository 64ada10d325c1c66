// Stand-in for Album (com.yanzhenjie.album): the served 2.1.3 is built on the old Android support library, which cannot sit beside AndroidX in this build; only the members this app calls.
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
