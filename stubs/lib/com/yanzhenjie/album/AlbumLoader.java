// Stand-in for Album (com.yanzhenjie.album), which no registry serves in a form the app compiles against: only the members this app calls.
package com.yanzhenjie.album;

import android.widget.ImageView;

/** Loads pictures into the album's image views (the gallery uses load(ImageView, String)). */
public interface AlbumLoader {
    void load(ImageView imageView, AlbumFile albumFile);

    void load(ImageView imageView, String url);
}
