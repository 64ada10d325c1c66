// Stand-in for Album (com.yanzhenjie.album), which no registry serves in a form the app compiles against: only the members this app calls.
package com.yanzhenjie.album.api;

import android.content.Context;

import com.yanzhenjie.album.AlbumActivity;

public class VideoCameraWrapper extends BasicCameraWrapper<VideoCameraWrapper> {
    public VideoCameraWrapper(Context context) {
        super(context, AlbumActivity.CAMERA_VIDEO);
    }
}
