/*
 * Builds a Lottie composition from a zip archive and fits it to the app's design size.
 * loadComposition walks the entries of the given ZipInputStream. It reads JSON entries through a
 * ZipFile opened on the same path and decodes PNG or WebP entries from the stream itself. Scale
 * values in the JSON are adjusted to the design aspect ratio before parsing. Decoded bitmaps are
 * then matched to the composition's image assets by file name and resized to each asset's declared
 * size. computeFrameTimes separately splits a duration into whole-millisecond frame times held in
 * the frame fields.
 */
package app.video.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieImageAsset;
import com.airbnb.lottie.LottieResult;

import app.transition.Easing;

import com.jalsanex.video.maker.ThisApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompositionLoader {

    public FrameLayout container;
    public CompositionDrawable drawable;
    public AnimationView2 view;

    public ImageView imageView;

    public LottieComposition composition;

    /**
     * Multiplies fps in computeFrameTimes; a zero scale makes that method return without changing
     * anything.
     */
    public float scale;
    public int speed = 1;
    public int frameIndex;
    public int frameCounter;
    public int[] frameDurations;

    public boolean running;

    public  boolean enabled;

    public CompositionLoader(FrameLayout container){
        this.enabled = true;
        Math.round(1000.0f / 60.0f);

        this.container = container;
    }

    /**
     * Returns a LottieResult holding either the composition or an error: an IOException, a missing
     * composition, or an image asset left without a bitmap. filePath and inputStream must refer to
     * the same archive, because entries taken from the stream are looked up in the ZipFile by
     * name.
     */
    public final LottieResult<LottieComposition> loadComposition(String filePath,ZipInputStream inputStream) {
        Map<String, Bitmap> imageMap = null;
        LottieComposition composition = null;
        ZipFile zip = null;
        try {
            zip = new ZipFile(filePath);
            ZipEntry entry = null;

            imageMap = new HashMap();

            entry = inputStream.getNextEntry();

            Bitmap my_btmp;
            String json;
            while (entry != null) {

                String dirName = entry.getName();
                // Entries under a __MACOSX folder are skipped.
                if (dirName.contains("__MACOSX")) {
                    inputStream.closeEntry();
                }
                else if (entry.getName().contains(".json")) {
                    // JSON is read through the ZipFile rather than the stream, in 8 KB chunks, and
                    // decoded as UTF-8.
                    InputStream inputStream1=zip.getInputStream(entry);
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] bytes=new byte[8192];
                    int n;
                    while ((n = inputStream1.read(bytes)) != -1) {
                        buffer.write(bytes, 0, n);
                    }
                    inputStream1.close();
                    json= new String(buffer.toByteArray(), StandardCharsets.UTF_8);
                    JSONObject obj_attribute = new JSONObject(json);
                    JSONArray jsonArray = obj_attribute.getJSONArray("layers");
                    if (jsonArray != null) {
                        int len = jsonArray.length();
                        for (int ii = 0; ii<len; ii++) {

                            JSONObject newObject=(JSONObject) jsonArray.get(ii);
                            JSONObject newObject1=newObject.optJSONObject("ks");
                            JSONObject newObject2=newObject1 == null ? null : newObject1.optJSONObject("s");
                            // Reaches the layer's transform scale (ks.s.k). It is adjusted only
                            // when its first element is a number, meaning a static value rather
                            // than a list of keyframe objects.
                            JSONArray jsonArrayk1 = newObject2 == null ? null : newObject2.optJSONArray("k");

                            if (jsonArrayk1 != null && jsonArrayk1.opt(0) instanceof Number) {
                                int len1 = jsonArrayk1.length();
                                for(int i=0;i<len1;i++){
                                    // In a portrait design only the x scale shrinks, by
                                    // width/height: with 1080×1920, an x of 100 becomes about 56.
                                    if (i == 0 && ThisApplication.designWidth < ThisApplication.designHeight
                                    ) {
                                        jsonArrayk1.put(i, (int) (jsonArrayk1.getInt(i) * ThisApplication.designWidth) / ThisApplication.designHeight);
                                    }
                                    // In a landscape design only the y scale shrinks: with
                                    // 1920×1080, a y of 100 becomes 100 × 0.5625 = 56.25. A square
                                    // design leaves both values untouched.
                                    if (i == 1 && ThisApplication.designHeight < ThisApplication.designWidth ) {
                                        jsonArrayk1.put(i, (jsonArrayk1.getInt(i) * ((float)ThisApplication.designHeight/(float)ThisApplication.designWidth)));
                                    }
                                }
                            }
                        }
                    }
                    JSONArray assets = obj_attribute.getJSONArray("assets");
                    if (assets != null) {
                        int len = assets.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject assetObject = (JSONObject) assets.get(i);
                            String id = assetObject.getString("id");
                            if (id.contains("image")) {
                                if (ThisApplication.designWidth < ThisApplication.designHeight)
                                    Math.abs(assetObject.getInt("w") - assetObject.getInt("h"));
                                else if (ThisApplication.designHeight < ThisApplication.designWidth)
                                    Math.abs(assetObject.getInt("w") - assetObject.getInt("h"));

                            }
                        }
                    }
                    // Parsing happens after the edits so the composition sees the adjusted scales;
                    // if the archive holds several JSON entries, the last one parsed wins.
                    composition = (LottieComposition) LottieCompositionFactory.fromJsonSync(obj_attribute, null).getValue();
                    inputStream1.close();
                }
                else if (entry.getName().contains(".png") || entry.getName().contains(".webp")){
                    // Images are keyed by file name only, with any folder path dropped, so two
                    // files with the same name in different folders overwrite each other.
                    String[] nameSplit = entry.getName().split("/");
                    String name = nameSplit[nameSplit.length - 1];
                    // The bitmap bytes come from the ZipInputStream's current entry.
                    my_btmp = BitmapFactory.decodeStream(inputStream);
                    imageMap.put(name, my_btmp);
                }else{
                    inputStream.closeEntry();
                }
                entry = inputStream.getNextEntry();
            }
        } catch (IOException e) {
            return new LottieResult<>(e);
        }catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
        // An archive with no JSON entry, or with JSON that failed before a composition was built,
        // ends here with an error result.
        if (composition == null) {
            return new LottieResult<>(new IllegalArgumentException("Unable to parse composition"));
        }
        for (Map.Entry<String, Bitmap> e : imageMap.entrySet()) {
            String name = e.getKey();
            // Each image is matched against the assets by file name; an image with no matching
            // asset is ignored.
            Iterator<LottieImageAsset> iterator = composition.getImages().values().iterator();
            LottieImageAsset findAsset = null;
            while ((iterator.hasNext())) {
                LottieImageAsset l = (LottieImageAsset) iterator.next();
                if (l.getFileName().equals(name)) {
                    findAsset = l;
                    break;
                }
            }
            if (findAsset != null) {
                Bitmap bitmap = e.getValue();
                LottieImageAsset asset = findAsset;
                int width = asset.getWidth();
                int height = asset.getHeight();
                // A bitmap whose size differs from the asset's declared width and height is
                // replaced by a scaled copy, and the original is recycled.
                if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                    Bitmap b = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    bitmap.recycle();
                    bitmap = b;
                }
                asset.setBitmap(bitmap);
            }
        }
        // Every asset must end up with a bitmap; the first one without a bitmap fails the whole
        // load, and the error names its file.
        for (Map.Entry<String, LottieImageAsset> e : composition.getImages().entrySet())
            if (e.getValue().getBitmap() == null) {
                return new LottieResult<>(new IllegalStateException(Easing.newBuilder("There is no image for ").append(e.getValue().getFileName()).toString()));
            }

        return new LottieResult<>(composition);
    }

    /**
     * The frame count is the duration divided by fps×scale, rounded. The duration is then spread
     * over that many whole-number frame times, with the first remainder frames getting one extra.
     * Example: duration 1000, fps 30 and scale 1 give 33 frames; 1000/33 is 30 with remainder 10,
     * so there are ten frames of 31 and 23 of 30, summing to 1000.
     */
    public final void computeFrameTimes(int duration,float fps) {
        float frameRate = (fps * this.scale);
        if (frameRate == 0.0f) {
            return;
        }
        int frameCount = Math.round(((float) duration) / frameRate);
        // A count of zero leaves the previous frame times and counters in place.
        if (frameCount != 0) {
            this.frameDurations = new int[frameCount];
            int frameTimes = duration / frameCount;
            int remainder = duration % frameCount;
            for (int i = 0;i < frameCount;i++) {
                int frameTime = frameTimes;
                if (i < remainder) {
                    frameTime++;
                }
                this.frameDurations[i] = frameTime;
            }
            // The playback counters restart at the first frame at normal speed.
            this.frameIndex = 0;
            this.speed = 1;
            this.frameCounter = 0;
        }
    }

}
