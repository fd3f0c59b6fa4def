package host;

import org.robolectric.annotation.Config;

/** The start command in Robolectric's default graphics mode (any machine): texts, no pictures. */
@Config(shadows = {Rgb565Bitmap.class, PhoneVisualizer.class, PhoneCamera.class})
public class AppStart extends Walk {
    @Override
    boolean pixels() {
        return false;
    }
}
