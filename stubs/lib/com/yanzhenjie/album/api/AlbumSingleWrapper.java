// Stand-in for Album (com.yanzhenjie.album), which no registry serves in a form the app compiles against: only the members this app calls.
package com.yanzhenjie.album.api;

import android.content.Context;

public class AlbumSingleWrapper extends BasicChoiceWrapper<AlbumSingleWrapper> {
    public AlbumSingleWrapper(Context context, boolean video) {
        super(context, video, false);
    }
}
