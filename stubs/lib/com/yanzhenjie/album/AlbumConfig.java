// Stand-in for Album (com.yanzhenjie.album): the served 2.1.3 is built on the old Android support library, which cannot sit beside AndroidX in this build; only the members this app calls.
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
