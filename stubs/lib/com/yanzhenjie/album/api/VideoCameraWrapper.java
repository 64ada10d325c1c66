// Stand-in for Album (com.yanzhenjie.album): the served 2.1.3 is built on the old Android support library, which cannot sit beside AndroidX in this build; only the members this app calls.
package com.yanzhenjie.album.api;

import android.content.Context;

import com.yanzhenjie.album.AlbumActivity;

public class VideoCameraWrapper extends BasicCameraWrapper<VideoCameraWrapper> {
    public VideoCameraWrapper(Context context) {
        super(context, AlbumActivity.CAMERA_VIDEO);
    }
}
