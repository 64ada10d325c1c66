// Stand-in for the OpenCV loader of Jenly's WeChatQRCode, which no registry serves: there is no native library to load.
package org.opencv;

import android.content.Context;

public class OpenCV {
    public static void initAsync(Context context) { }
}
