// Stand-in for Album (com.yanzhenjie.album): the served 2.1.3 is built on the old Android support library, which cannot sit beside AndroidX in this build; only the members this app calls.
package com.yanzhenjie.album.api;

import android.content.Context;

import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.AlbumActivity;

import java.util.ArrayList;

/** Shows the given pictures full screen, one per page; closing it hands the list to onResult. The viewer has no check boxes. */
public class GalleryWrapper {
    private final Context context;
    private final AlbumActivity.Task task = new AlbumActivity.Task();

    public GalleryWrapper(Context context) {
        this.context = context;
        task.kind = AlbumActivity.GALLERY;
    }

    public GalleryWrapper checkedList(ArrayList<String> list) {
        task.paths = list;
        return this;
    }

    /**
     * The flag is ignored in this stub, unlike Album, where checkable(true) puts a check box on
     * each picture and onResult gets only the checked ones.
     */
    public GalleryWrapper checkable(boolean checkable) {
        return this;
    }

    public GalleryWrapper onResult(Action<ArrayList<String>> result) {
        task.galleryResult = result;
        return this;
    }

    public GalleryWrapper onCancel(Action<String> cancel) {
        task.cancel = cancel;
        return this;
    }

    public void start() {
        AlbumActivity.start(context, task);
    }
}
