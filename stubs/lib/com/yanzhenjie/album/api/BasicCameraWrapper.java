// Stand-in for Album (com.yanzhenjie.album): the served 2.1.3 is built on the old Android support library, which cannot sit beside AndroidX in this build; only the members this app calls.
package com.yanzhenjie.album.api;

import android.content.Context;

import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.AlbumActivity;

/** Capture into filePath with the system camera; onResult gets the path. */
@SuppressWarnings("unchecked")
public abstract class BasicCameraWrapper<W extends BasicCameraWrapper<W>> {
    private final Context context;
    private final AlbumActivity.Task task = new AlbumActivity.Task();

    BasicCameraWrapper(Context context, int kind) {
        this.context = context;
        task.kind = kind;
    }

    public W filePath(String filePath) {
        task.filePath = filePath;
        return (W) this;
    }

    public W onResult(Action<String> result) {
        task.cameraResult = result;
        return (W) this;
    }

    public W onCancel(Action<String> cancel) {
        task.cancel = cancel;
        return (W) this;
    }

    public void start() {
        AlbumActivity.start(context, task);
    }
}
