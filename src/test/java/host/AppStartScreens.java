package host;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command in Robolectric's NATIVE graphics mode (x86_64 only): texts and screenshots. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp", shadows = {PhoneNativeBitmap.class, PhoneVisualizer.class, PhoneVideoView.class, PhoneCamera.class})
public class AppStartScreens extends Walk {
    @Override
    boolean pixels() {
        return true;
    }
}
