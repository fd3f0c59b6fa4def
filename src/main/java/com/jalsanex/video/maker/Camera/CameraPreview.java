package com.jalsanex.video.maker.Camera;

/**
 * The camera's recorded video, if any. The preview reads it while it sets up the music; nothing
 * records video, so it stays null.
 */
public class CameraPreview {
    public static String videoPath;
}
