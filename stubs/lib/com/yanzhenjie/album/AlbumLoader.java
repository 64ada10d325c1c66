// Stand-in for Album (com.yanzhenjie.album): the served 2.1.3 is built on the old Android support library, which cannot sit beside AndroidX in this build; only the members this app calls.
package com.yanzhenjie.album;

import android.widget.ImageView;

/** Loads pictures into the album's image views (the gallery uses load(ImageView, String)). */
public interface AlbumLoader {
    void load(ImageView imageView, AlbumFile albumFile);

    void load(ImageView imageView, String url);
}
