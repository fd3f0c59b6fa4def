package com.libyuv.util;

/**
 * Stand-in for the libyuv JNI wrapper com.libyuv.util.YuvUtil, whose native library can't be had
 * here: RGB565 to I420 and back, and I420 scaling, in plain Java. An I420 frame is the Y plane
 * (width x height), then the U and V planes (width/2 x height/2 each). Colours use the BT.601
 * studio-range formulas libyuv uses. RGB565 pixels are two bytes, low byte first, as
 * Bitmap.copyPixelsToBuffer gives them.
 */
public class YuvUtil {

    public static void rgb565ToI420(byte[] src, byte[] dst, int rowBytes, int width, int height) {
        int cw = width / 2, ch = height / 2;
        int[] uSum = new int[cw * ch], vSum = new int[cw * ch], count = new int[cw * ch];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * rowBytes + x * 2;
                int p = (src[i] & 0xff) | (src[i + 1] & 0xff) << 8;
                int r = (p >> 11 & 0x1f) * 255 / 31;
                int g = (p >> 5 & 0x3f) * 255 / 63;
                int b = (p & 0x1f) * 255 / 31;
                dst[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if (cw > 0 && ch > 0) {
                    int c = Math.min(y / 2, ch - 1) * cw + Math.min(x / 2, cw - 1);
                    uSum[c] += ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                    vSum[c] += ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
                    count[c]++;
                }
            }
        }
        int plane = width * height;
        for (int c = 0; c < cw * ch; c++) {
            dst[plane + c] = (byte) (uSum[c] / count[c]);
            dst[plane + cw * ch + c] = (byte) (vSum[c] / count[c]);
        }
    }

    public static void I420Torgb565(byte[] src, byte[] dst, int width, int height) {
        int cw = width / 2, ch = height / 2;
        int plane = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int yy = (src[y * width + x] & 0xff) - 16;
                int u = 0, v = 0;
                if (cw > 0 && ch > 0) {
                    int c = Math.min(y / 2, ch - 1) * cw + Math.min(x / 2, cw - 1);
                    u = (src[plane + c] & 0xff) - 128;
                    v = (src[plane + cw * ch + c] & 0xff) - 128;
                }
                int r = clamp((298 * yy + 409 * v + 128) >> 8);
                int g = clamp((298 * yy - 100 * u - 208 * v + 128) >> 8);
                int b = clamp((298 * yy + 516 * u + 128) >> 8);
                int p = (r >> 3) << 11 | (g >> 2) << 5 | (b >> 3);
                dst[(y * width + x) * 2] = (byte) p;
                dst[(y * width + x) * 2 + 1] = (byte) (p >> 8);
            }
        }
    }

    /**
     * Scales the Y, U and V planes of a srcWidth x srcHeight frame to one I420 frame of
     * dstWidth x dstHeight in dst. mode is libyuv's filter mode; every mode samples the nearest
     * source pixel here (mode 0, the one the app asks for).
     */
    public static void compressI420(byte[] y, byte[] u, byte[] v, int srcWidth, int srcHeight,
                                    byte[] dst, int dstWidth, int dstHeight, int mode) {
        scalePlane(y, srcWidth, srcHeight, dst, 0, dstWidth, dstHeight);
        int offset = dstWidth * dstHeight;
        int size = (dstWidth / 2) * (dstHeight / 2);
        scalePlane(u, srcWidth / 2, srcHeight / 2, dst, offset, dstWidth / 2, dstHeight / 2);
        scalePlane(v, srcWidth / 2, srcHeight / 2, dst, offset + size, dstWidth / 2, dstHeight / 2);
    }

    static void scalePlane(byte[] src, int sw, int sh, byte[] dst, int offset, int dw, int dh) {
        for (int y = 0; y < dh; y++) {
            int sy = y * sh / dh;
            for (int x = 0; x < dw; x++) {
                dst[offset + y * dw + x] = src[sy * sw + x * sw / dw];
            }
        }
    }

    static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
