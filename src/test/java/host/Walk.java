package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start command (see README): starts the app under Robolectric, its host here, and walks the
 * steps given in the system property "steps", one per ';' (README): tap:ID or tap:TEXT,
 * touch:ID=X,Y, drag:ID=X1,Y1,X2,Y2 (dp), type:ID=TEXT, pick:ID=N, menu:ID, back,
 * grant:PERMISSION, push:TITLE=BODY, notification, wait:SECONDS.
 * The folder in "media" is what the phone's gallery and music hold. After each step it prints
 * the screen on top and the texts it shows; AppStartScreens, run where Robolectric draws real
 * pixels (its NATIVE graphics mode, x86_64), also writes a PNG of it to target/screens.
 * AppStart and AppStartScreens are not tests: surefire runs them only when named with -Dtest
 * (tools/start.sh does).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Walk {

    /** Whether Robolectric draws real pixels here, so that screenshots show the screens. */
    abstract boolean pixels();

    @Test
    public void start() throws Exception {
        String mediaDir = System.getProperty("media", "");
        String steps = System.getProperty("steps", "");
        boolean pixels = pixels();
        Phone phone = Phone.boot(mediaDir.isEmpty() ? null : new File(mediaDir));
        File screens = new File("target/screens");
        int index = 0;
        try {
            phone.launch();
            report(phone, index++, "start", pixels, screens);
            for (String step : steps.split(";")) {
                step = step.trim();
                if (step.isEmpty()) {
                    continue;
                }
                try {
                    run(phone, step);
                } catch (RuntimeException e) {
                    System.out.println("step failed: " + step + ": " + e);
                }
                report(phone, index++, step, pixels, screens);
            }
        } finally {
            phone.shutdown();
        }
    }

    private static void run(Phone phone, String step) {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        String name = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
        String value = arg.substring(arg.indexOf('=') + 1);
        String[] at = value.split(",");
        switch (verb) {
            case "tap":
                phone.tap(arg);
                break;
            case "touch":
                phone.touch(name, Float.parseFloat(at[0]), Float.parseFloat(at[1]));
                break;
            case "drag":
                phone.drag(name, Float.parseFloat(at[0]), Float.parseFloat(at[1]), Float.parseFloat(at[2]), Float.parseFloat(at[3]));
                break;
            case "type":
                phone.type(name, value);
                break;
            case "pick":
                phone.pick(name, Integer.parseInt(value));
                break;
            case "menu":
                phone.menu(arg);
                break;
            case "push":
                phone.push(name, value);
                break;
            case "notification":
                phone.openNotification();
                break;
            case "back":
                phone.back();
                break;
            case "grant":
                phone.grant(arg.contains(".") ? arg : "android.permission." + arg);
                break;
            case "wait":
                phone.waitSeconds(Double.parseDouble(arg));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private static void report(Phone phone, int index, String step, boolean pixels, File screens) throws Exception {
        System.out.println("== " + index + ": " + step);
        System.out.print(phone.describe());
        if (pixels) {
            File png = new File(screens, String.format("%02d.png", index));
            phone.screenshot(png);
            System.out.println("screenshot: " + png.getPath());
        }
    }
}
