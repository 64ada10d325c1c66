// Stand-in for Album (com.yanzhenjie.album): the served 2.1.3 is built on the old Android support library, which cannot sit beside AndroidX in this build; only the members this app calls.
package com.yanzhenjie.album.api.widget;

import android.content.Context;

/** Look of the album screens. The picking is done by the system's own screens, so only the title is used (as the chooser title). */
public class Widget {
    private final String mTitle;

    private Widget(Builder builder) {
        mTitle = builder.mTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public static Builder newLightBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private String mTitle;

        public Builder title(String title) {
            mTitle = title;
            return this;
        }

        /**
         * The colours are dropped in this stub, while Album's Widget paints the status bar,
         * toolbar and navigation bar of its screens with them.
         */
        public Builder statusBarColor(int color) {
            return this;
        }

        public Builder toolBarColor(int color) {
            return this;
        }

        public Builder navigationBarColor(int color) {
            return this;
        }

        public Widget build() {
            return new Widget(this);
        }
    }
}
