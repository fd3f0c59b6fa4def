package c.d.a.a.model;

import c.d.a.a.style.ProjectStyle;

public class VideoSettings {

    public ProjectStyle style = ProjectStyle.FREE_STYLE;
    /**
     * Defaults are FREE_STYLE and 10 seconds; name stays null until set.
     */
    public int durationSeconds = 10;
    public String name;
    /**
     * How many photos may be picked; the dashboard sets it from the free memory.
     */
    public int maxPhotos;
}
