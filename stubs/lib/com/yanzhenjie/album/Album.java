// Stand-in for Album (com.yanzhenjie.album): the served 2.1.3 is built on the old Android support library, which cannot sit beside AndroidX in this build; only the members this app calls.
package com.yanzhenjie.album;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.yanzhenjie.album.api.AlbumMultipleWrapper;
import com.yanzhenjie.album.api.AlbumSingleWrapper;
import com.yanzhenjie.album.api.GalleryWrapper;
import com.yanzhenjie.album.api.ImageCameraWrapper;
import com.yanzhenjie.album.api.VideoCameraWrapper;

/** Entry points: camera capture, picking from the device's images (and videos), and a picture viewer. */
public class Album {
    private static AlbumConfig sAlbumConfig;

    public static void initialize(AlbumConfig config) {
        sAlbumConfig = config;
    }

    static AlbumConfig getAlbumConfig() {
        return sAlbumConfig;
    }

    public static Camera camera(Context context) {
        return new Camera(context);
    }

    /** Pictures only. */
    public static Choice image(Context context) {
        return new Choice(context, false);
    }

    /** Pictures and videos. */
    public static Choice album(Context context) {
        return new Choice(context, true);
    }

    public static GalleryWrapper gallery(Context context) {
        return new GalleryWrapper(context);
    }

    public static GalleryWrapper gallery(Fragment fragment) {
        return new GalleryWrapper(fragment.requireContext());
    }

    public static class Camera {
        private final Context context;

        Camera(Context context) {
            this.context = context;
        }

        public ImageCameraWrapper image() {
            return new ImageCameraWrapper(context);
        }

        public VideoCameraWrapper video() {
            return new VideoCameraWrapper(context);
        }
    }

    public static class Choice {
        private final Context context;
        private final boolean video;

        Choice(Context context, boolean video) {
            this.context = context;
            this.video = video;
        }

        public AlbumMultipleWrapper multipleChoice() {
            return new AlbumMultipleWrapper(context, video);
        }

        public AlbumSingleWrapper singleChoice() {
            return new AlbumSingleWrapper(context, video);
        }
    }
}
