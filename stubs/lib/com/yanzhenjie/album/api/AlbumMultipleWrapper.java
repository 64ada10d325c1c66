// Stand-in for Album (com.yanzhenjie.album): the served 2.1.3 is built on the old Android support library, which cannot sit beside AndroidX in this build; only the members this app calls.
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
