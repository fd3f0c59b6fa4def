package host;

import org.robolectric.annotation.Config;

/** The start command in Robolectric's default graphics mode (any machine): texts, no pictures. */
@Config(qualifiers = "w400dp-h800dp", shadows = {PhoneBitmap.class, PhoneVisualizer.class, PhoneVideoView.class, PhoneCamera.class})
public class AppStart extends Walk {
    @Override
    boolean pixels() {
        return false;
    }
}
