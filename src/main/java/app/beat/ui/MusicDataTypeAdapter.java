package app.beat.ui;

import com.jalsanex.video.maker.model.MusicData;

public class MusicDataTypeAdapter extends c.g.f.a0.a_2<MusicData> {
        public MusicDataTypeAdapter(MusicLoadListener items) {

        }
    }
