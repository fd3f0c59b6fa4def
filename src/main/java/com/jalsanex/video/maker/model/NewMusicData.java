/*
 * Plain record for one audio track, holding title, artist, id, data string, display name,
 * duration, a counter, a path and a size. Implementing Serializable lets instances be written with
 * Java serialization, and every field here is a String or a primitive, so all of them can be
 * serialized.
 */
package com.jalsanex.video.maker.model;

import java.io.Serializable;

public class NewMusicData implements Serializable {

    public String track_Title;
    public String track_artistName;
    public long track_Id;
    public String track_data;
    public String track_displayName;
    public long track_duration;
    /**
     * counter, path and size have no accessors in this class, so code reads and writes these
     * public fields directly.
     */
    public int counter;

    public String path;
    public long size;

    public NewMusicData() {
        this.track_Id = track_Id;
        this.track_Title = track_Title;
        this.track_data = track_data;
        this.track_displayName = track_displayName;
        this.track_duration = track_duration;
        this.size = size;
    }

    public long getTrack_Id() {
        return track_Id;
    }

    public String getTrack_Title() {
        return track_Title;
    }

    public String getTrack_artistName() {
        return track_artistName;
    }

    public String getTrack_data() {
        return track_data;
    }

    public String getTrack_displayName() {
        return track_displayName;
    }

    public long getTrack_duration() {
        return track_duration;
    }

    /**
     * Each setter only assigns its field, and because the fields are public, direct assignment has
     * the same effect.
     */
    public void setTrack_Id(long track_Id) {
        this.track_Id = track_Id;
    }

    public void setTrack_Title(String track_Title) {
        this.track_Title = track_Title;
    }

    public void setTrack_artistName(String track_artistName) {
        this.track_artistName = track_artistName;
    }

    public void setTrack_data(String track_data) {
        this.track_data = track_data;
    }

    public void setTrack_displayName(String track_displayName) {
        this.track_displayName = track_displayName;
    }

    public void setTrack_duration(long track_duration) {
        this.track_duration = track_duration;
    }
}
