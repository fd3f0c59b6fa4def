package com.jalsanex.video.maker;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.photo.gallery.PhotoItem;
import host.Phone;

/** Test photos: real 320x240 PNGs on the phone, and the selection the photo screens hand on. */
public final class PickedPhotos {

    private PickedPhotos() {
    }

    /** Writes photo0.png, photo1.png, ... into dir, one solid colour each. */
    public static void write(File dir, Color... colors) throws IOException {
        dir.mkdirs();
        for (int i = 0; i < colors.length; i++) {
            BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(colors[i]);
            g.fillRect(0, 0, 320, 240);
            g.dispose();
            ImageIO.write(image, "png", new File(dir, "photo" + i + ".png"));
        }
    }

    /** What the photo screens hand on: the phone's photos picked, their thumbnails loaded. */
    public static List<PhotoItem> handOn(Phone phone) {
        List<PhotoItem> photos = new ArrayList<>();
        for (File file : phone.media.photos) {
            PhotoItem photo = new PhotoItem();
            photo.path = file.getAbsolutePath();
            photo.file = file;
            photo.loadTask.run();
            photos.add(photo);
        }
        PhotoSelectionActivity.selectedPhotos = photos;
        return photos;
    }
}
