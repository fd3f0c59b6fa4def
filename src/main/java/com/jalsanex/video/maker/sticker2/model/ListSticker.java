package com.jalsanex.video.maker.sticker2.model;

/**
 * One sticker category of the picker: its name and the path of its tab icon.
 */
public class ListSticker {
    public String name;
    public String icon;

    public ListSticker(String name, String icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
