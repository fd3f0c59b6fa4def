package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.InputDevice;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;
import org.bytedeco.ffmpeg.global.avutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import contentserver.ContentServer;

/**
 * The phone's part under Robolectric, for the start command and the tests: the content server
 * the remote config points at, a media store over a folder of photos and songs, a network that is
 * up, the permissions the user grants, and the system's activity stack, which starts the
 * activities the app asks for and hands results back. Steps do what a finger does.
 */
public final class Phone {

    /** One activity on the stack, with the request code it was started for (-1 for none). */
    public static final class Entry {
        public final ActivityController<? extends Activity> controller;
        public final Intent intent;
        public final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        public Activity activity() {
            return controller.get();
        }
    }

    public final Application app;
    public final ContentServer server;
    public final MediaFiles media;
    public final List<Entry> stack = new ArrayList<>();
    /** Intents the app sent outside itself (browser, share sheet, store, settings). */
    public final List<Intent> outside = new ArrayList<>();
    private int toastsShown;
    private final Set<Notification> notificationsShown = Collections.newSetFromMap(new IdentityHashMap<>());

    private Phone(Application app, ContentServer server, MediaFiles media) {
        this.app = app;
        this.server = server;
        this.media = media;
    }

    /**
     * Sets the phone up: call it first in a Robolectric test. mediaDir may be null (no photos or
     * songs on the phone).
     */
    public static Phone boot(File mediaDir) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Screen frames come in app time, when the clock moves, as on a phone; Robolectric's
        // default runs them at once, and an endless animation would then never let a step end.
        ShadowChoreographer.setPaused(true);
        ContentServer server = ContentServer.start(new File("stubs/content-data"));
        System.setProperty("remote.config.url", server.baseUrl() + "remote-config");

        // Storage: DCIM under the external storage folder, as on a phone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());

        // The network is up.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // An app that takes what is shared, as every phone has (Bluetooth takes any file).
        ComponentName bluetooth = new ComponentName("com.android.bluetooth", "com.android.bluetooth.opp.BluetoothOppLauncherActivity");
        IntentFilter send = IntentFilter.create(Intent.ACTION_SEND, "*/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(bluetooth);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(bluetooth, send);

        // Plenty of free memory, as on a phone with nothing else running.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 3L * 1024 * 1024 * 1024;
        memory.totalMem = 4L * 1024 * 1024 * 1024;
        shadowOf(am).setMemoryInfo(memory);

        // The phone's video decoder, which the timeline asks about before it makes thumbnails.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("c2.android.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 4096, 4096))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build());
        avutil.av_log_set_level(avutil.AV_LOG_QUIET);

        MediaFiles media = new MediaFiles(app, mediaDir);
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        PhoneMediaStore.files = media;
        media.registerAll();
        return new Phone(app, server, media);
    }

    public void shutdown() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // an activity that failed to start has nothing to stop
            }
        }
        stack.clear();
        server.stop();
    }

    /** Starts the manifest's launcher activity, as the home screen does. */
    public Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launcher, -1);
        sendConnectivityBroadcast();
        settle();
        return top();
    }

    /** Starts one of the app's activities with an intent, as another app or the system would. */
    public Activity open(Intent intent) {
        start(intent, -1);
        settle();
        return top();
    }

    /**
     * The connectivity broadcast a phone sends when the network comes up; it is sticky, so a
     * receiver registered later gets it at once.
     */
    public void sendConnectivityBroadcast() {
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        runDue();
    }

    /**
     * Runs the main thread's tasks that are due now, at most a few hundred: the preview's frame
     * thread posts to it for as long as it plays, so "until the queue is empty" may never come.
     */
    public static void runDue() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 400; i++) {
            java.time.Duration next = looper.getNextScheduledTaskTime();
            if (next.isZero() || next.toMillis() > SystemClock.uptimeMillis()) {
                return;
            }
            looper.runOneTask();
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            component = intent.resolveActivity(app.getPackageManager());
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            outside.add(intent);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No activity " + component.getClassName(), e);
        }
        Entry below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.activity().isFinishing()) {
            below.controller.pause();
        }
        Intent copy = new Intent(intent).setComponent(component);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, copy);
        stack.add(new Entry(controller, intent, requestCode));
        controller.setup();
        if (below != null && !below.activity().isFinishing()) {
            below.controller.stop();
        }
    }

    /**
     * Does what the system does between events: starts the activities the app asked for,
     * removes the finished ones and hands their results back, and registers the media files
     * the app wrote (their durations read from the files).
     */
    public void sync() {
        media.registerNewOutputs();
        boolean changed = true;
        int guard = 0;
        while (changed && guard++ < 50) {
            changed = false;
            runDue();
            // Robolectric records each start twice, in a plain list and in a list with the
            // request codes; the second is read, the first only emptied.
            if (!stack.isEmpty()) {
                ShadowActivity shadow = shadowOf(top());
                ShadowActivity.IntentForResult next;
                while ((next = shadow.getNextStartedActivityForResult()) != null) {
                    start(next.intent, next.requestCode);
                    changed = true;
                }
            }
            while (shadowOf(app).getNextStartedActivity() != null) {
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry entry = stack.get(i);
                if (entry.activity().isFinishing() || entry.activity().isDestroyed()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    if (!entry.activity().isDestroyed()) {
                        entry.controller.pause().stop().destroy();
                    }
                    Entry caller = i > 0 ? stack.get(i - 1) : null;
                    if (caller != null && entry.requestCode >= 0) {
                        ShadowActivity done = shadowOf(entry.activity());
                        shadowOf(caller.activity()).callOnActivityResult(entry.requestCode,
                                done.getResultCode(), done.getResultIntent());
                    }
                    if (wasTop && !stack.isEmpty()) {
                        Entry now = stack.get(stack.size() - 1);
                        if (!now.activity().isFinishing()) {
                            now.controller.restart().resume();
                        }
                    }
                    changed = true;
                }
            }
        }
        media.registerNewOutputs();
    }

    /** Lets app time pass: the main looper runs its due tasks, background threads run alongside. */
    public void waitSeconds(double seconds) {
        long steps = Math.max(1, Math.round(seconds * 10));
        for (long i = 0; i < steps; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            runDue();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            sync();
        }
    }

    /**
     * Lets the app finish what a step started: queued tasks, short background work, and the
     * next few screen frames (a frame's layout pass holds the tasks queued behind it).
     */
    public void settle() {
        for (int i = 0; i < 5; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            sync();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        sync();
    }

    /** The id named idName in the app, or "android:NAME" in the platform (a dialog's buttons). */
    public int id(String idName) {
        int id = idOrZero(idName);
        if (id == 0) {
            throw new IllegalArgumentException("No view id named " + idName);
        }
        return id;
    }

    private int idOrZero(String idName) {
        return idName.startsWith("android:")
                ? app.getResources().getIdentifier(idName.substring(8), "id", "android")
                : app.getResources().getIdentifier(idName, "id", app.getPackageName());
    }

    /** The windows a finger reaches: the top screen's dialogs, the one on top first, then the screen. */
    private List<View> windows() {
        List<View> windows = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.getWindow() != null && ownerOf(dialog) == top()) {
                windows.add(dialog.getWindow().getDecorView());
            }
        }
        if (top() != null) {
            windows.add(top().getWindow().getDecorView());
        }
        return windows;
    }

    private String screenName() {
        return top() == null ? "no screen" : top().getClass().getSimpleName();
    }

    /** The view with that id name, looked up in the dialog on top first, then in the activity. */
    public View find(String idName) {
        int id = id(idName);
        for (View window : windows()) {
            View view = window.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalStateException("No view " + idName + " on " + screenName());
    }

    /**
     * The shown view whose text is that (the one on top where several are), looked up in the
     * dialog on top first, then in the activity.
     */
    public View findText(String text) {
        for (View window : windows()) {
            // A finger hits the view on top: the last child is drawn on top.
            View view = first(window, v -> v instanceof TextView && v.isShown() && text.equals(shownText((TextView) v)), true);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalStateException("No view shows \"" + text + "\" on " + screenName());
    }

    /** The first view of the tree that matches, depth first; the children drawn on top first where onTop. */
    private static View first(View view, Predicate<View> match, boolean onTop) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = first(group.getChildAt(onTop ? group.getChildCount() - 1 - i : i), match, onTop);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String shownText(TextView view) {
        return String.valueOf(view.getText()).replace('\n', ' ');
    }

    /**
     * Taps the view with that id name or, where no id has that name, scrolls the view showing that
     * text into view and puts a finger on the middle of what shows of it (the touch goes to
     * whatever lies on top there: the view, its nearest clickable parent, or a panel over it).
     */
    public void tap(String name) {
        if (idOrZero(name) == 0) {
            View view = findText(name);
            // A finger first scrolls it into view, where it lies in a scrolling bar or list.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            Rect shown = new Rect();
            if (!view.getGlobalVisibleRect(shown)) {
                throw new IllegalStateException("\"" + name + "\" is not on screen");
            }
            fingerOn(view.getRootView(), shown.exactCenterX(), shown.exactCenterY(), shown.exactCenterX(), shown.exactCenterY(), 0);
            return;
        }
        View view = find(name);
        if (!view.performClick()) {
            View clickable = first(view, Phone::clickable, false);
            if (clickable != null && clickable != view) {
                clickable.performClick();
            }
        }
        settle();
    }

    /** A finger's tap at the point (x, y), in dp, of the view with that id name. */
    public void touch(String idName, float x, float y) {
        touch(find(idName), x, y);
    }

    /** A finger's tap at the point (x, y), in dp, of the view: whatever lies on top there gets it. */
    public void touch(View view, float x, float y) {
        gesture(view, x, y, x, y, 0);
    }

    private void gesture(View view, float x1, float y1, float x2, float y2, int moves) {
        float density = view.getResources().getDisplayMetrics().density;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        fingerOn(view.getRootView(), at[0] + x1 * density, at[1] + y1 * density, at[0] + x2 * density, at[1] + y2 * density, moves);
    }

    /** A finger put down at (x1, y1) of the view with that id name, moved to (x2, y2) and lifted; in dp. */
    public void drag(String idName, float x1, float y1, float x2, float y2) {
        gesture(find(idName), x1, y1, x2, y2, 10);
    }

    /** Touch events at window points (pixels), as the screen delivers them, a frame apart. */
    private void fingerOn(View window, float x1, float y1, float x2, float y2, int moves) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= moves + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float f = moves == 0 ? 0 : Math.min(1f, i / (float) moves);
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            window.dispatchTouchEvent(event);
            event.recycle();
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            runDue();
        }
        settle();
    }

    /** Chooses the item with that id name in the popup menu on screen. */
    public void menu(String itemId) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup == null || !popup.isShowing() || !(popup.getContentView() instanceof ListView)) {
            throw new IllegalStateException("No popup menu on " + screenName());
        }
        ListView list = (ListView) popup.getContentView();
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) instanceof MenuItem && ((MenuItem) items.getItem(i)).getItemId() == id(itemId)) {
                list.performItemClick(null, i, items.getItemId(i));
                settle();
                return;
            }
        }
        throw new IllegalStateException("No menu item " + itemId);
    }

    public void type(String idName, String text) {
        View view = find(idName);
        if (!(view instanceof EditText)) {
            throw new IllegalStateException(idName + " is not a text field");
        }
        ((EditText) view).setText(text);
        settle();
    }

    /** Picks item n (from 0) of the list with that id name, or of the list shown inside that view. */
    public void pick(String idName, int n) {
        View view = find(idName);
        if (!(view instanceof RecyclerView || view instanceof AbsListView)) {
            // The first list inside it on screen (a pager's current page).
            View list = first(view, v -> v.isShown() && v.getGlobalVisibleRect(new Rect())
                    && (v instanceof RecyclerView || v instanceof AbsListView), false);
            view = list == null ? view : list;
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.scrollToPosition(n);
            list.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 1), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(list.getHeight(), 1), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(n);
            if (holder == null) {
                throw new IllegalStateException("No item " + n + " in " + idName);
            }
            View item = holder.itemView;
            if (!item.performClick()) {
                View clickable = first(item, Phone::clickable, false);
                if (clickable != null) {
                    clickable.performClick();
                }
            }
        } else if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            View item = list.getAdapter().getView(n, null, list);
            list.performItemClick(item, n, list.getAdapter().getItemId(n));
        } else {
            throw new IllegalStateException(idName + " is not a list");
        }
        settle();
    }

    private static boolean clickable(View view) {
        return view.isClickable() && view.hasOnClickListeners();
    }

    public void back() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && ownerOf(dialog) == top()) {
                dialog.onBackPressed();
                settle();
                return;
            }
        }
        Activity top = top();
        if (top != null) {
            top.onBackPressed();
        }
        settle();
    }

    /**
     * A push message arrives as FCM delivers it: the manifest's messaging service is started with
     * the MESSAGING_EVENT intent, the message's notification in its extras.
     */
    @SuppressWarnings("unchecked")
    public void push(String title, String body) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("from", "push").putExtra("gcm.notification.title", title).putExtra("gcm.notification.body", body);
        ResolveInfo service = app.getPackageManager().resolveService(message, 0);
        if (service == null) {
            throw new IllegalStateException("No service for " + message.getAction());
        }
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.serviceInfo.name);
            Robolectric.buildService(cls, message).create().startCommand(0, 1).destroy();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No service " + service.serviceInfo.name, e);
        }
        settle();
    }

    /** A tap on the newest notification: its content intent runs, and an auto-cancel one goes. */
    public void openNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification newest = null;
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (newest == null || posted.getNotification().when >= newest.getNotification().when) {
                newest = posted;
            }
        }
        if (newest == null || newest.getNotification().contentIntent == null) {
            throw new IllegalStateException("No notification to open");
        }
        if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            manager.cancel(newest.getTag(), newest.getId());
        }
        start(shadowOf(newest.getNotification().contentIntent).getSavedIntent(), -1);
        settle();
    }

    /** The user grants a permission; a pending request for it is answered. */
    public void grant(String permission) {
        shadowOf(app).grantPermissions(permission);
        Activity top = top();
        if (top != null) {
            ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
            if (request != null) {
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = top.checkSelfPermission(request.requestedPermissions[i]);
                }
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        }
        settle();
    }

    /**
     * The screen on top and the texts it shows, dialogs included, the address of a web page it
     * shows, and the toasts, notifications and outside intents since the last call.
     */
    public String describe() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append("screen: ").append(top == null ? "(none)" : top.getClass().getSimpleName()).append('\n');
        if (top != null) {
            collectTexts(top.getWindow().getDecorView(), out, "  ");
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null && ownerOf(dialog) == top) {
                out.append("dialog:\n");
                collectTexts(dialog.getWindow().getDecorView(), out, "  ");
            }
        }
        View web = top == null ? null : first(top.getWindow().getDecorView(), v -> v instanceof WebView && v.isShown(), false);
        if (web != null) {
            out.append("web page: ").append(shadowOf((WebView) web).getLastLoadedUrl()).append('\n');
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (Toast toast : toasts.subList(Math.min(toastsShown, toasts.size()), toasts.size())) {
            out.append("toast: ").append((Object) ReflectionHelpers.getField(shadowOf(toast), "text")).append('\n');
        }
        toastsShown = toasts.size();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            if (notificationsShown.add(notification)) {
                out.append("notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                        .append(": ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
            }
        }
        for (Intent intent : outside) {
            out.append("sent outside the app: ").append(intent).append('\n');
        }
        outside.clear();
        return out.toString();
    }

    /** The activity a dialog was opened on. */
    private static Activity ownerOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private static void collectTexts(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(indent).append(shownText((TextView) view)).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out, indent);
            }
        }
    }

    /** A PNG of the screen on top; only meaningful where Robolectric draws real pixels. */
    public void screenshot(File png) throws IOException {
        Activity top = top();
        if (top == null) {
            return;
        }
        View root = top.getWindow().getDecorView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
