// Stand-in for Album (com.yanzhenjie.album), which no registry serves in a form the app compiles against: only the members this app calls.
package com.yanzhenjie.album.api;

import android.content.Context;

public class AlbumMultipleWrapper extends BasicChoiceWrapper<AlbumMultipleWrapper> {
    public AlbumMultipleWrapper(Context context, boolean video) {
        super(context, video, true);
    }

    /** At most this many of the picked files are handed back. */
    public AlbumMultipleWrapper selectCount(int count) {
        task.limit = count;
        return this;
    }
}
