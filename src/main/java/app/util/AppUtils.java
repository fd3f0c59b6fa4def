package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.jalsanex.video.maker.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import app.editor.tool.EffectItem;
import app.listener.FloatPoint;

import app.beat.effect.EffectRenderer;
import app.beat.effect.BarBeatRenderer;
import app.beat.effect.BarEqualizerEffect;
import app.beat.effect.BeatBarsRenderer;
import app.beat.effect.BeatBounceLayer;
import app.beat.effect.BeatOverlayRenderer;
import app.beat.effect.BeatSpinLayer;
import app.beat.effect.ColumnBarsEffect;
import app.beat.effect.DotRenderer;
import app.beat.effect.EmptyEffect;
import app.beat.effect.EqualizerRenderer;
import app.beat.effect.GradientBarEffect;
import app.beat.effect.GradientLinesRenderer;
import app.beat.effect.ImageBeatRenderer;
import app.beat.effect.ImageOverlayRenderer;
import app.beat.effect.ImageSlideEffect;
import app.beat.effect.ImageStackEffect;
import app.beat.effect.LineBeatRenderer;
import app.beat.effect.OverlayImageEffect;
import app.beat.effect.PulsingImageEffect;
import app.beat.effect.RotatingBeatRenderer;
import app.beat.effect.ScrollingImageRenderer;
import app.beat.effect.SpectrumEffect;
import app.beat.effect.SpinningOverlayRenderer;
import app.beat.effect.SpokeRingEffect;
import app.beat.effect.WaveLineEffect;
import app.listener.ChoiceCallback;
import app.listener.ChoiceOneListener;
import app.listener.ChoiceZeroListener;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;

import app.listener.ButtonColorListener;
import app.listener.EmptyClickListener;
import app.listener.PositiveButtonColorListener;
import app.ui.BitmapUtils;
import app.ui.TouchPressListener;
import c.d.a.a.dialogclose.DismissClickListener;
import c.d.a.a.dialogclose.DoneCallback;
import android.graphics.PointF;
import app.model.ClipSettings;
import app.ui.AppStorage;
import app.particle.render.AbstractParticleFilter;
import com.jalsanex.video.maker.model.BeatEffect;
import com.jalsanex.video.maker.model.ParticlesJson;
import app.particles.rect.RectRenderer;
import app.effects.confetti.ConfettiRenderer;
import app.particle.flat.FlatParticleScene;
import app.particle.sheet.SheetParticleRenderer;
import app.particle.emit.ParticleScene;
import app.particle.rotate.ParticleRenderer;
import app.particle.textured.TexturedParticleScene;
import wallpaper.particles.dust.DustRenderer;

/**
 * The app's shared helpers. Callers in the decompiled code reach them as b.s.a_2 and
 * app.util.a_2 too; those names stand for this class.
 */
public class AppUtils {

    public static float lerp(float from, float to, float fraction) {
        return from + (to - from) * fraction;
    }

    /**
     * Maps value from [fromMin, fromMax] onto [toMin, toMax], without clamping.
     */
    public static float mapRange(float value, float fromMin, float fromMax, float toMin, float toMax) {
        return toMin + (value - fromMin) * (toMax - toMin) / (fromMax - fromMin);
    }

    /**
     * Milliseconds as minutes and seconds, "mm:ss"; the part under a second is dropped.
     */
    public static String formatDurationMillis(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static Point getScreenSize(Context context) {
        return new Point(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * The view's bounds in screen coordinates.
     */
    public static Rect getViewScreenRect(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
    }

    /**
     * Decodes an image from the app's assets; null when it can't be read.
     */
    public static Bitmap loadBitmapFromAssets(Resources resources, String name) {
        try (InputStream in = resources.getAssets().open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A new bitmap of base's size: base, with layer drawn over it at the given opacity (0..1) in
     * the given blend mode (plain source-over when mode is null).
     */
    public static Bitmap blendBitmaps(Bitmap base, Bitmap layer, PorterDuff.Mode mode, float alpha) {
        Bitmap out = Bitmap.createBitmap(base.getWidth(), base.getHeight(), base.getConfig());
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(base, 0, 0, null);
        Paint paint = new Paint();
        paint.setAlpha(Math.round(alpha * 255));
        if (mode != null) {
            paint.setXfermode(new PorterDuffXfermode(mode));
        }
        canvas.drawBitmap(layer, 0, 0, paint);
        return out;
    }

    /**
     * Writes keys[i] to values[i] as one JSON object into file, replacing its contents.
     */
    public static void writeJson(String[] keys, String[] values, java.io.File file) {
        try (java.io.FileWriter writer = new java.io.FileWriter(file)) {
            org.json.JSONObject json = new org.json.JSONObject();
            for (int i = 0; i < keys.length; i++) {
                json.put(keys[i], values[i]);
            }
            writer.write(json.toString());
        } catch (IOException | org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The offline dialog, not yet shown: its retry button closes it and then calls the callback.
     */
    public static Dialog createNoInternetDialog(Activity activity, DoneCallback callback) {
        Dialog dialog = new Dialog(activity, R.style.ThemeWithCorners);
        dialog.setContentView(R.layout.no_internet_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationTransition;
        Button retryButton = dialog.findViewById(R.id.btn_ok);
        retryButton.setOnTouchListener(new TouchPressListener(activity));
        retryButton.setOnClickListener(new DismissClickListener(activity, dialog, callback));
        return dialog;
    }

    /**
     * Gives the view the press animation on touch.
     */
    public static void attachTouchListener(Activity activity, View view) {
        view.setOnTouchListener(new TouchPressListener(activity));
    }

    public static boolean hasStoragePermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * A file (not a folder) with a video file name extension.
     */
    public static boolean isVideoFile(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        return file.isFile() && (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".mkv")
                || name.endsWith(".webm") || name.endsWith(".mov"));
    }

    /**
     * Uploads the bitmap to a new GL texture and returns its id, 0 when it is null or recycled.
     * Needs a current GL context.
     */
    public static int createTextureFromBitmap(Bitmap bitmap, boolean recycle) {
        return ads.RxGlUtils.loadTexture(bitmap, -1, recycle);
    }

    /**
     * Decodes a drawable at its own pixel size and uploads it to a new GL texture; 0 when the
     * resource can't be decoded.
     */
    public static int loadGlTexture(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return createTextureFromBitmap(BitmapFactory.decodeResource(context.getResources(), resId, options), true);
    }

    /**
     * The seconds of a segment list, each point's x (image) plus y (transition).
     */
    public static float sumPointCoordinates(java.util.List<android.graphics.PointF> points) {
        float sum = 0;
        for (android.graphics.PointF point : points) {
            sum += point.x + point.y;
        }
        return sum;
    }

    /**
     * The dialog that showChoiceDialog or showMessageDialog opened last; the button colour
     * listeners colour its buttons when it shows.
     */
    public static AlertDialog alertDialog;

    /**
     * A two-button dialog: the positive button reports 1 to the callback, the negative one 0.
     */
    public static void showChoiceDialog(Context context, String title, String message, String positive,
                                        String negative, ChoiceCallback callback) {
        alertDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive, new ChoiceOneListener(callback))
                .setNegativeButton(negative, new ChoiceZeroListener(callback)).create();
        alertDialog.setOnShowListener(new ButtonColorListener());
        alertDialog.show();
    }

    /**
     * A one-button dialog that only closes.
     */
    public static void showMessageDialog(Context context, String title, String message, String button) {
        alertDialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(button, new EmptyClickListener()).create();
        alertDialog.setOnShowListener(new PositiveButtonColorListener());
        alertDialog.show();
    }

    /**
     * The JSON object a file holds (a photo's or a creation's info.txt); null when the file is
     * missing or holds no JSON object.
     */
    public static JSONObject readJsonFile(File file) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Moves the view so that its top-left corner sits at the given screen position.
     */
    public static void setViewScreenPosition(View view, int x, int y) {
        int[] parent = new int[2];
        ((View) view.getParent()).getLocationOnScreen(parent);
        view.setX(x - parent[0]);
        view.setY(y - parent[1]);
    }

    /**
     * Slow at both ends, fast in the middle: 0 gives 0, 0.5 gives 0.5, 1 gives 1.
     */
    public static float easeInOut(float fraction) {
        return (float) (Math.cos((fraction + 1) * Math.PI) / 2.0 + 0.5);
    }

    /**
     * Decodes an image file no larger than the screen's longer side, turned upright as its EXIF
     * orientation says; null when the file can't be decoded.
     */
    public static Bitmap decodeScreenSizedBitmap(String path) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int size = Math.max(metrics.widthPixels, metrics.heightPixels);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options.outWidth, options.outHeight, size, size);
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        Bitmap upright = BitmapUtils.correctOrientation(path, decoded);
        if (upright != decoded) {
            decoded.recycle();
        }
        if (upright.getWidth() <= size && upright.getHeight() <= size) {
            return upright;
        }
        Bitmap scaled = BitmapUtils.scaleToFit(upright, size);
        if (scaled != upright) {
            upright.recycle();
        }
        return scaled;
    }

    /**
     * One row of the photo gallery: the image's album, file path, date_modified as stored and as
     * shown, and its thumbnail path (null when it has none).
     */
    public static HashMap<String, String> galleryRow(String album, String path, String dateModified,
                                                     String dateText, String thumbnail) {
        HashMap<String, String> row = new HashMap<>();
        row.put("album", album);
        row.put("path", path);
        row.put("date_modified", dateModified);
        row.put("date", dateText);
        row.put("thumbnail", thumbnail);
        return row;
    }

    /**
     * The middle part of the source with the target's aspect, scaled to width x height.
     */
    public static Bitmap centerCropBitmap(Bitmap source, int width, int height) {
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        int cropWidth = Math.min(source.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(source.getHeight(), Math.round(height / scale));
        Bitmap region = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2,
                (source.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        Bitmap scaled = Bitmap.createScaledBitmap(region, width, height, true);
        if (region != scaled && region != source) {
            region.recycle();
        }
        return scaled;
    }

    /**
     * A width x height frame: the background blurred to fill it, with the whole source scaled to
     * fit drawn in its middle.
     */
    public static Bitmap blurAndDrawOverlay(Bitmap source, Bitmap background, int width, int height) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        // Shrinking to an eighth and stretching back with filtering blurs the background.
        Bitmap small = Bitmap.createScaledBitmap(background, Math.max(1, width / 8), Math.max(1, height / 8), true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, width, height, true);
        canvas.drawBitmap(blurred, 0, 0, null);
        float scale = Math.min(width / (float) source.getWidth(), height / (float) source.getHeight());
        int fitWidth = Math.max(1, Math.round(source.getWidth() * scale));
        int fitHeight = Math.max(1, Math.round(source.getHeight() * scale));
        Bitmap fitted = Bitmap.createScaledBitmap(source, fitWidth, fitHeight, true);
        canvas.drawBitmap(fitted, (width - fitWidth) / 2, (height - fitHeight) / 2, null);
        for (Bitmap temp : new Bitmap[]{small, blurred, fitted}) {
            if (temp != source && temp != background) {
                temp.recycle();
            }
        }
        return out;
    }

    /**
     * Shows the view at full opacity, then fades it out.
     */
    public static void animateFadeOut(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        view.animate().alpha(0f).setDuration(1000);
    }

    /**
     * Reads only the image's size into the options (outWidth, outHeight); no pixels are decoded.
     * The stream is closed.
     */
    public static BitmapFactory.Options decodeImageBounds(InputStream in) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        return options;
    }

    /**
     * Text sizes for preset auto-sizing, in px: every whole size from half of largest up to
     * largest, ascending.
     */
    public static int[] textSizePresets(int largest) {
        int smallest = Math.max(1, largest / 2);
        int[] sizes = new int[largest - smallest + 1];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = smallest + i;
        }
        return sizes;
    }

    /**
     * The folder of the app's music (downloaded tracks and the cut temp.mp3), created when missing.
     */
    public static File getMusicDirectory(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "Music");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Fetches the image at url and writes it to file as PNG (lossless, so the quality value has no
     * effect), whatever its source format. False, with no file written, when the data does not
     * decode as an image. The stream and the connection are closed either way.
     */
    public static boolean downloadImageAsPng(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Bitmap bitmap;
        try {
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                bitmap = BitmapFactory.decodeStream(input);
            }
        } finally {
            connection.disconnect();
        }
        if (bitmap == null) {
            return false;
        }
        try (OutputStream output = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        return true;
    }

    /**
     * A started Volley queue with a disk cache and the HttpURLConnection stack: what
     * Volley.newRequestQueue builds, without its class that also names Apache's HTTP client.
     */
    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }

    /**
     * A random transition for each of count clips, drawn from the offered items that are real
     * transitions (not "None", -5000000, nor the random entry, -50): (effect id, variant) pairs as
     * the preview reads them. Empty when nothing is offered.
     */
    public static List<FloatPoint> randomTransitions(List<EffectItem> items, int count) {
        List<EffectItem> choices = new ArrayList<>();
        for (EffectItem item : items) {
            if (item != null && item.sortOrder >= 0) {
                choices.add(item);
            }
        }
        List<FloatPoint> result = new ArrayList<>();
        Random random = new Random();
        for (int i = 0; i < count && !choices.isEmpty(); i++) {
            EffectItem item = choices.get(random.nextInt(choices.size()));
            result.add(new FloatPoint(item.sortOrder, item.iconRes));
        }
        return result;
    }

    /**
     * The beat renderer that a drawer name from the effect list names (the renderer's class
     * name); null for a name the app doesn't know.
     */
    public static EffectRenderer createBeatEffect(BeatEffect effect, String drawer) {
        if (drawer == null) {
            return null;
        }
        switch (drawer) {
            case "BarBeatRenderer": return new BarBeatRenderer(effect);
            case "BarEqualizerEffect": return new BarEqualizerEffect(effect);
            case "BeatBarsRenderer": return new BeatBarsRenderer(effect);
            case "BeatBounceLayer": return new BeatBounceLayer(effect);
            case "BeatOverlayRenderer": return new BeatOverlayRenderer(effect);
            case "BeatSpinLayer": return new BeatSpinLayer(effect);
            case "ColumnBarsEffect": return new ColumnBarsEffect(effect);
            case "DotRenderer": return new DotRenderer(effect);
            case "EmptyEffect": return new EmptyEffect(effect);
            case "EqualizerRenderer": return new EqualizerRenderer(effect);
            case "GradientBarEffect": return new GradientBarEffect(effect);
            case "GradientLinesRenderer": return new GradientLinesRenderer(effect);
            case "ImageBeatRenderer": return new ImageBeatRenderer(effect);
            case "ImageOverlayRenderer": return new ImageOverlayRenderer(effect);
            case "ImageSlideEffect": return new ImageSlideEffect(effect);
            case "ImageStackEffect": return new ImageStackEffect(effect);
            case "LineBeatRenderer": return new LineBeatRenderer(effect);
            case "OverlayImageEffect": return new OverlayImageEffect(effect);
            case "PulsingImageEffect": return new PulsingImageEffect(effect);
            case "RotatingBeatRenderer": return new RotatingBeatRenderer(effect);
            case "ScrollingImageRenderer": return new ScrollingImageRenderer(effect);
            case "SpectrumEffect": return new SpectrumEffect(effect);
            case "SpinningOverlayRenderer": return new SpinningOverlayRenderer(effect);
            case "SpokeRingEffect": return new SpokeRingEffect(effect);
            case "WaveLineEffect": return new WaveLineEffect(effect);
            default: return null;
        }
    }

    /**
     * The particle filter that a particle set names, with its texture (downloaded into
     * beatsDir) and its settings; null for a name the app doesn't know. The three sparkle
     * renderers are told apart by their packages' names.
     */
    public static AbstractParticleFilter createParticleEffect(Context context, ParticlesJson json) {
        if (json == null || json.getParticle() == null) {
            return null;
        }
        Bitmap bitmap = json.getBitmap() == null ? null : BitmapFactory.decodeFile(AppStorage.beatsDir + json.getBitmap());
        AbstractParticleFilter filter;
        switch (json.getParticle()) {
            case "SparkleRenderer": filter = new app.particles.sparkle.SparkleRenderer(context, bitmap); break;
            case "EffectsSparkleRenderer": filter = new app.effects.sparkle.SparkleRenderer(context, bitmap); break;
            case "WallpaperSparkleRenderer": filter = new wallpaper.particles.sparkle.SparkleRenderer(context, bitmap); break;
            case "RectRenderer": filter = new RectRenderer(context, bitmap); break;
            case "ConfettiRenderer": filter = new ConfettiRenderer(context, bitmap); break;
            case "FlatParticleScene": filter = new FlatParticleScene(context, bitmap); break;
            case "SheetParticleRenderer": filter = new SheetParticleRenderer(context, bitmap); break;
            case "ParticleScene": filter = new ParticleScene(context, bitmap); break;
            case "ParticleRenderer": filter = new ParticleRenderer(context, bitmap); break;
            case "TexturedParticleScene": filter = new TexturedParticleScene(context, bitmap, json.getCount()); break;
            case "DustRenderer": filter = new DustRenderer(context, bitmap); break;
            default: return null;
        }
        filter.particlesJson = json;
        return filter;
    }

    /**
     * The timing of a video of imageCount photos: one segment per photo, each the seconds the
     * photo shows and the seconds its transition takes, 1.1 each at durationScale 1, so that a
     * photo's clip at normal speed is the 2200 ms that the timeline keeps a transition for
     * (ClipTimeline.isTransitionNeeded).
     */
    public static List<PointF> buildParticlePoints(ClipSettings settings, int imageCount, float durationScale) {
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < imageCount; i++) {
            points.add(new PointF(1.1f * durationScale, 1.1f * durationScale));
        }
        return points;
    }
}
