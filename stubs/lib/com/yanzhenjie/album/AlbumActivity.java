// Stand-in for Album (com.yanzhenjie.album): the served 2.1.3 is built on the old Android support library, which cannot sit beside AndroidX in this build; only the members this app calls.
package com.yanzhenjie.album;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs one request of the api wrappers: starts the system camera or picker and hands the result
 * to the request's callbacks, or shows the gallery pages. Picked content is copied into the cache.
 */
public class AlbumActivity extends Activity {
    public static final int CAMERA_IMAGE = 0, CAMERA_VIDEO = 1, CHOICE = 2, GALLERY = 3;

    /** A request filled by the api wrappers. */
    public static class Task {
        public int kind;
        public String filePath, title;
        public boolean camera, video, multiple;
        public int limit = Integer.MAX_VALUE;
        public ArrayList<String> paths;
        public Action<String> cameraResult, cancel;
        public Action<ArrayList<AlbumFile>> choiceResult;
        public Action<ArrayList<String>> galleryResult;
    }

    private static Task sTask;
    private Task task;
    private File captureFile;

    public static void start(Context context, Task task) {
        sTask = task;
        Intent intent = new Intent(context, AlbumActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        task = sTask;
        if (task == null) {
            finish();
            return;
        }
        if (task.kind == GALLERY) {
            showGallery();
            return;
        }
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("capture");
            if (path != null) captureFile = new File(path);
            return;
        }
        Intent intent;
        if (task.kind == CHOICE) {
            intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(task.video ? "*/*" : "image/*").putExtra(Intent.EXTRA_ALLOW_MULTIPLE, task.multiple);
            if (task.video) intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            if (task.camera) {
                captureFile = new File(cacheDir(), System.currentTimeMillis() + ".jpg");
                intent = Intent.createChooser(intent, task.title).putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        new Intent[]{capture(MediaStore.ACTION_IMAGE_CAPTURE)});
            }
        } else {
            captureFile = task.filePath != null ? new File(task.filePath)
                    : new File(cacheDir(), System.currentTimeMillis() + (task.kind == CAMERA_VIDEO ? ".mp4" : ".jpg"));
            intent = capture(task.kind == CAMERA_VIDEO ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        }
        try {
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (captureFile != null) outState.putString("capture", captureFile.getPath());
    }

    private Intent capture(String action) {
        File parent = captureFile.getParentFile();
        if (parent != null) parent.mkdirs();
        Uri uri = AlbumProvider.uriFor(this, captureFile);
        Intent intent = new Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setClipData(ClipData.newRawUri("", uri));
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (task == null) return;
        boolean ok = resultCode == RESULT_OK;
        if (task.kind == CHOICE) {
            ArrayList<AlbumFile> files = new ArrayList<>();
            List<Uri> uris = new ArrayList<>();
            if (ok && data != null && data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) uris.add(data.getClipData().getItemAt(i).getUri());
            } else if (ok && data != null && data.getData() != null) {
                uris.add(data.getData());
            }
            // Picks beyond task.limit are silently dropped here, while Album's own grid stops the
            // user from checking more than the set count.
            for (int i = 0; i < uris.size() && files.size() < task.limit; i++) {
                String type = getContentResolver().getType(uris.get(i));
                String ext = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                // Handing back the copy's path differs from Album, which returns the media's own
                // path on storage; a pick that fails to copy is left out, and the copy's name
                // takes its extension from the reported MIME type.
                File file = new File(cacheDir(), System.currentTimeMillis() + "_" + i + (ext == null ? "" : "." + ext));
                if (copy(uris.get(i), file)) files.add(new AlbumFile(file.getPath(),
                        type != null && type.startsWith("video") ? AlbumFile.TYPE_VIDEO : AlbumFile.TYPE_IMAGE));
            }
            // A photo taken from the camera offered in the chooser comes back with no URI, so a
            // non-empty capture file stands as the single pick; Album instead puts a camera cell
            // in its own grid.
            if (ok && uris.isEmpty() && captureFile != null && captureFile.length() > 0)
                files.add(new AlbumFile(captureFile.getPath(), AlbumFile.TYPE_IMAGE));
            if (files.isEmpty()) cancel();
            else if (task.choiceResult != null) task.choiceResult.onAction(files);
        } else if (ok && (captureFile.length() > 0 || data != null && data.getData() != null && copy(data.getData(), captureFile))) {
            if (task.cameraResult != null) task.cameraResult.onAction(captureFile.getPath());
        } else {
            cancel();
        }
        close();
    }

    private File cacheDir() {
        File dir = new File(getCacheDir(), "album");
        dir.mkdirs();
        return dir;
    }

    private boolean copy(Uri uri, File to) {
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void cancel() {
        if (task.cancel != null) task.cancel.onAction(task.filePath != null ? task.filePath : "canceled");
        close();
    }

    private void close() {
        if (sTask == task) sTask = null;
        finish();
    }

    private void showGallery() {
        final ArrayList<String> paths = task.paths;
        if (paths == null || paths.isEmpty()) {
            cancel();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        final TextView index = new TextView(this);
        index.setTextColor(Color.WHITE);
        index.setPadding(0, 40, 0, 0);
        index.setText("1/" + paths.size());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                load(image, paths.get(position));
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                index.setText((position + 1) + "/" + paths.size());
            }
        });
        root.addView(pager);
        root.addView(index, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
    }

    private void load(ImageView image, String path) {
        AlbumConfig config = Album.getAlbumConfig();
        if (config != null && config.getAlbumLoader() != null) {
            config.getAlbumLoader().load(image, path);
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > 2048 || options.outHeight / options.inSampleSize > 2048) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        image.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    @Override
    public void onBackPressed() {
        if (task != null && task.kind == GALLERY) {
            // The list goes back unchanged, since these pages offer no check boxes; Album's
            // checkable gallery hands back only the pictures left checked.
            if (task.galleryResult != null) task.galleryResult.onAction(task.paths);
            close();
        } else if (task != null) {
            cancel();
        } else {
            super.onBackPressed();
        }
    }
}
