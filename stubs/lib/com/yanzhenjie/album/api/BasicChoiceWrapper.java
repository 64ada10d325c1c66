// Stand-in for Album (com.yanzhenjie.album): the served 2.1.3 is built on the old Android support library, which cannot sit beside AndroidX in this build; only the members this app calls.
package com.yanzhenjie.album.api;

import android.content.Context;

import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.AlbumActivity;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import java.util.ArrayList;

/** Picks with the system's picker; camera(true) offers the camera beside it. The picker lays out its own grid. */
@SuppressWarnings("unchecked")
public abstract class BasicChoiceWrapper<W extends BasicChoiceWrapper<W>> {
    private final Context context;
    final AlbumActivity.Task task = new AlbumActivity.Task();

    BasicChoiceWrapper(Context context, boolean video, boolean multiple) {
        this.context = context;
        task.kind = AlbumActivity.CHOICE;
        task.video = video;
        task.multiple = multiple;
        task.limit = multiple ? Integer.MAX_VALUE : 1;
    }

    public W camera(boolean camera) {
        task.camera = camera;
        return (W) this;
    }

    /**
     * The count is ignored here; in Album it sets the number of columns of the picking grid.
     */
    public W columnCount(int count) {
        return (W) this;
    }

    public W widget(Widget widget) {
        task.title = widget == null ? null : widget.getTitle();
        return (W) this;
    }

    public W onResult(Action<ArrayList<AlbumFile>> result) {
        task.choiceResult = result;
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
