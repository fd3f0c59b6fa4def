/*
 * Gson TypeToken that captures the MusicData type; the constructor argument is not used.
 */
package app.beat.ui;

import com.jalsanex.video.maker.model.MusicData;
import com.google.gson.reflect.TypeToken;

public class MusicDataTypeAdapter extends TypeToken<MusicData> {
        public MusicDataTypeAdapter(MusicLoadListener items) {

        }
    }
