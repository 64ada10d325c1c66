// Stand-in for Album (com.yanzhenjie.album), which no registry serves in a form the app compiles against: only the members this app calls.
package com.yanzhenjie.album;

import android.content.Context;

public class AlbumConfig {
    private final AlbumLoader mAlbumLoader;

    private AlbumConfig(Builder builder) {
        mAlbumLoader = builder.mAlbumLoader;
    }

    public AlbumLoader getAlbumLoader() {
        return mAlbumLoader;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private AlbumLoader mAlbumLoader;

        public Builder setAlbumLoader(AlbumLoader loader) {
            mAlbumLoader = loader;
            return this;
        }

        public AlbumConfig build() {
            return new AlbumConfig(this);
        }
    }
}
