package app.beat.ui;

import android.content.Context;
import android.util.DisplayMetrics;

import b.s.c.o;

public class TopSmoothScroller extends o {

        public TopSmoothScroller(MusicFeatureAdapter adapter, Context context) {
            super(context);
        }

        @Override
        public int h() {
            return -1;
        }

        @Override
        public float f(DisplayMetrics displayMetrics) {
            return 50f / displayMetrics.densityDpi;
        }
    }
