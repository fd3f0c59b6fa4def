/*
 * Drives a beat-synced preview. start resets any earlier run and builds a filter chain: a pulse
 * transition, one particle filter per particle entry, a texture mix overlay fed by this
 * controller, and a plain final filter. It queues the chain on the surface view, sets the base
 * image, creates the beat drawers, starts the music and posts the frame loop. That loop polls
 * every 40 ms until the surface can draw, then a Timer requests a render every 40 ms. FFT levels
 * drive particles, the pulse and the panel highlight, and song end posts a reset.
 */
package app.effect.playback;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import app.beat.effect.EffectRenderer;
import app.particle.render.AbstractParticleFilter;
import app.particle.render.FilterGroup;
import app.particle.render.TextureMixFilter;
import app.particle.render.TransitionFilter;
import app.rhythm.filter.ui.RhythmFilterPanel;
import app.util.AppUtils;
import app.video.listeners.ShowBeatImageRunnable;

import com.jalsanex.video.maker.PhotoSelectionAndEditing.PhotoSelectionActivity;
import com.jalsanex.video.maker.ThisApplication;
import com.jalsanex.video.maker.activity.MusicBeatActivity;
import com.jalsanex.video.maker.effect.rhythm.core.RhythmSurfaceView;
import com.jalsanex.video.maker.model.BeatEffect;
import com.jalsanex.video.maker.model.ParticlesJson;

import glkit.image.android.render.filter.base.BaseFilter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class RhythmController implements
        RhythmPlayer.PlayerCallback,
        TextureMixFilter.MixSource,
        AbstractParticleFilter.ParticleListener {

    public boolean started, finished;
    /**
     * The renderer is taken from the surface view, so both stay null when the constructor gets no
     * view; start then skips all filter setup and only plays audio.
     */
    public RhythmSurfaceView surfaceView;
    public RhythmRenderer renderer;
    public RhythmPlayer player;
    public Context context;

    /**
     * Created with no arguments, so it binds to the Looper of the thread running the constructor;
     * the frame loop, resets and refresh tasks all run there.
     */
    public Handler handler;
    /**
     * The single render-loop runnable is kept so that stop and resetPlayback can remove it from
     * the handler before it fires.
     */
    public Runnable frameTask;

    /**
     * Rebuilt on every start; each filter receives the intensity computed in onFftLevel.
     */
    public List<AbstractParticleFilter> particleEffects;
    public TextureMixFilter overlay;
    /**
     * onFftLevel queues this filter's beat flag through runOnDraw, so the change lands on the GL
     * thread.
     */
    public TransitionFilter pulseFilter;
    public List<EffectRenderer> drawers;
    /**
     * A java.util.Timer cannot be scheduled again after cancel, which is why the frame loop
     * creates a fresh one each time it starts.
     */
    public Timer timer;
    /**
     * Passed to the pulse filter as its transition mode on every chain build; it is 2 unless
     * changed before start.
     */
    public int gridSize;
    public CopyOnWriteArrayList<Float> beatSamples;
    public ArrayList<Float> fftValues;
    /**
     * Holds the last raw FFT level, stored before the 0.1 noise floor is applied.
     */
    public float beatLevel;

    /**
     * The last start arguments; RestartTask reads them to rebuild the same preview.
     */
    public String musicPath;
    public BeatEffect beatEffect;
    public String label;
    public int startPos;
    public int endPos;

    /**
     * Both are cast to MusicBeatActivity where used, so any other implementation fails with
     * ClassCastException. host drives the play icon and filter panel, while callbackHost receives
     * rendered frames.
     */
    public PlaybackCallback callbackHost;
    public ActivityHost host;

    public RhythmController(RhythmSurfaceView surfaceView, Context context) {
        this.started = false;
        this.finished = false;
        this.particleEffects = new ArrayList<>();

        this.drawers = new ArrayList<>();
        this.beatSamples = new CopyOnWriteArrayList<>();
        this.handler = new Handler();
        this.frameTask = new RenderLoopTask(this);
        this.gridSize = 2;

        this.fftValues = new ArrayList<>();
        this.context = context;
        if (surfaceView != null) {
            this.surfaceView = surfaceView;
            this.renderer = surfaceView.getRhythmRender();
        }

        this.player = new RhythmPlayer();
        this.timer = new Timer();
    }

    public void disableRender() {
        if (this.renderer != null) {
            this.renderer.snapshotEnabled = false;
        }
    }

    /**
     * Tears down a run. Each step has its own try, so a failure in one does not skip the rest.
     * Unlike resetPlayback, it always clears the drawers and never asks the host to render a
     * further frame.
     */
    public void stop() {
        try {
            if (this.timer != null) {
                // Cancelling stops the repeating render requests; the frame loop must later create
                // a new Timer.
                this.timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (this.player != null) {
                this.player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (this.frameTask != null) {
                // Drops a frame loop that is still polling for the surface, so it cannot start a
                // new timer after the stop.
                this.handler.removeCallbacks(this.frameTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Iterator iterator = this.drawers.iterator();

            while (iterator.hasNext()) {
                EffectRenderer drawer = (EffectRenderer) iterator.next();
                // Each drawer frees its own resources, and the list is cleared only afterwards so
                // that none is skipped.
                drawer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.drawers.clear();
            if (this.host != null) {
                MusicBeatActivity activity = (MusicBeatActivity) this.host;
                // Restores the host's beat image on the UI thread, because this method may be
                // called from the handler or another thread.
                activity.runOnUiThread(new ShowBeatImageRunnable(activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Performs the same teardown as stop and is used by start and by ResetTask at song end; only
     * the last step differs.
     */
    public void resetPlayback() {
        try {
            if (this.timer != null) {
                this.timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (this.player != null) {
                this.player.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (this.frameTask != null) {
                this.handler.removeCallbacks(this.frameTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Iterator iterator = this.drawers.iterator();

            while (iterator.hasNext()) {
                EffectRenderer drawer = (EffectRenderer) iterator.next();
                drawer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (this.host != null) {
                MusicBeatActivity activity = (MusicBeatActivity) this.host;
                activity.runOnUiThread(new ShowBeatImageRunnable(activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When capture is active (the renderer has a listener), the drawers are kept and the host
        // is asked to render its next frame; otherwise they are cleared. Example: in plain preview
        // the listener is null, so song end clears the drawers.
        if (this.callbackHost != null && this.renderer != null && this.renderer.listener != null) {
            MusicBeatActivity activity = (MusicBeatActivity) this.callbackHost;
            activity.renderNextFrame();
        } else {
            this.drawers.clear();
        }

    }

    /**
     * Resets first, then builds the chain in this order: pulse filter, particle filters, overlay,
     * passthrough. Audio starts before the frame loop is posted. Exceptions are logged and the start is
     * abandoned.
     */
    public void start(BeatEffect effect, String musicPath, int startPos, int endPos, String label, boolean immediate) {
        try {
            // Resetting first ensures the earlier run's timer, audio and frame loop are gone
            // before any new state is written.
            this.resetPlayback();
            this.musicPath = musicPath;
            this.beatEffect = effect;
            this.label = label;
            this.startPos = startPos;
            this.endPos = endPos;
            if (this.surfaceView != null) {
                ArrayList<BaseFilter> filters = new ArrayList<>();
                this.pulseFilter = new TransitionFilter();
                filters.add(this.pulseFilter);
                this.pulseFilter.setTransitionMode(this.gridSize);
                if (this.beatEffect != null && this.beatEffect.getParticlesJson() != null) {
                    this.particleEffects.clear();

                    for (int index = 0; index < this.beatEffect.getParticlesJson().size(); ++index) {
                        ParticlesJson particlesJson = (ParticlesJson) this.beatEffect.getParticlesJson().get(index);
                        AbstractParticleFilter particleFilter = AppUtils.createParticleEffect(this.context, particlesJson);
                        if (particleFilter != null) {
                            // The controller listens to every particle filter it creates; filters
                            // that fail to build are left out of both the chain and
                            // particleEffects.
                            particleFilter.listener = this;
                            filters.add(particleFilter);
                            this.particleEffects.add(particleFilter);
                        }
                    }
                }

                this.overlay = new TextureMixFilter();
                filters.add(this.overlay);
                filters.add(new BaseFilter());
                // The overlay pulls its mix input from this controller acting as its MixSource.
                this.overlay.source = this;
                // immediate is passed to the surface view unchanged; RestartTask always passes
                // true.
                this.surfaceView.queueEffect(new FilterGroup(filters), immediate);

                try {
                    // A pending selected photo takes priority over the project thumbnail; a
                    // failure in either is only logged, which leaves the previous base image in
                    // place.
                    if (PhotoSelectionActivity.pendingPhoto != null) {
                        this.surfaceView.setBaseBitmap(PhotoSelectionActivity.pendingPhoto.thumbnail);
                    } else {
                        try {
                            this.surfaceView.setBaseBitmap(ThisApplication.getInstance().videoBuilder.thumbnail);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Drawers are rebuilt from the effect's drawer entries; entries that yield null
                // are skipped, so the list can end up empty.
                this.drawers.clear();
                EffectRenderer drawer;
                if (this.beatEffect != null && this.beatEffect.getDrawer() != null) {
                    for (int index = 0; index < this.beatEffect.getDrawer().length; ++index) {
                        drawer = AppUtils.createBeatEffect(this.beatEffect, this.beatEffect.getDrawer()[index]);
                        if (drawer != null) {
                            this.drawers.add(drawer);
                        }
                    }
                }
            }

            if (this.player != null) {
                this.player.play(musicPath, this, startPos, this.endPos, false, this);
            }

            // Posted after audio starts; the loop then waits for the surface if it is not ready
            // yet.
            this.handler.post(this.frameTask);
            if (this.host != null) {
                MusicBeatActivity activity = (MusicBeatActivity) this.host;
                if (activity.playIcon != null) {
                    activity.playIcon.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * May be called off the handler thread (the end timer in PlayerPreparedListener runs on a
     * Timer thread), so the reset is posted to the handler rather than run here.
     */
    @Override
    public void onSongEnded() {
        this.handler.post(new ResetTask(this));
    }

    /**
     * Waits for the surface to be enabled, checking every 40 ms on the handler, then hands off to
     * a repeating Timer. Example: if onSurfaceChanged enables the view 100 ms after start, checks
     * run at 0, 40, 80 and 120 ms, and the timer starts at the 120 ms check.
     */
    public class RenderLoopTask implements Runnable {
        public final RhythmController controller;

        public RenderLoopTask(RhythmController controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            if (this.controller.surfaceView != null && this.controller.surfaceView.isEnabled) {
                Objects.requireNonNull(this.controller);
                this.controller.timer = new Timer();
                // Starts with no initial delay and repeats every 40 ms, which gives 25 render
                // requests per second.
                this.controller.timer.schedule(new RenderTimerTask(this), 0L, 40L);
            } else {
                // Reposts the shared frameTask so that stop and resetPlayback can still remove it.
                this.controller.handler.postDelayed(this.controller.frameTask, 40L);
            }

        }
    }

    /**
     * Runs on the Timer's own thread; requestRender only schedules a draw, and the draw itself
     * happens on the GL thread.
     */
    public class RenderTimerTask extends TimerTask {
        public final RhythmController.RenderLoopTask loopTask;

        public RenderTimerTask(RhythmController.RenderLoopTask loopTask) {
            this.loopTask = loopTask;
        }

        @Override
        public void run() {
            if (this.loopTask.controller.surfaceView != null) {
                this.loopTask.controller.surfaceView.requestRender();
            }

            if (this.loopTask.controller.host != null) {
                MusicBeatActivity activity = (MusicBeatActivity) this.loopTask.controller.host;
                activity.refreshFilterView();
            }

        }
    }

    /**
     * Maps one FFT level to on/off beat effects: levels under 0.1 count as silence, and 0.35 and
     * above count as a beat. Example: 0.4 gives intensity 8 to every particle filter, a true flag
     * to the pulse filter and a highlighted panel; 0.2 gives intensity 1, false and no highlight.
     */
    @Override
    public void onFftLevel(float beat) {
        this.beatLevel = beat;
        if (beat < 0.1F) {
            beat = 0.0F;
        }

        boolean isLoud;
        isLoud = beat >= 0.35F;

        float intensity;
        intensity = isLoud ? 8.0F : 1.0F;
        if (this.particleEffects != null) {
            for (int index = 0; index < this.particleEffects.size(); ++index) {
                this.particleEffects.get(index).onTimeUpdate(intensity);
            }
        }

        boolean defaultTopTime = false;
        if (this.pulseFilter != null) {
            // runOnDraw defers the flag to the pulse filter's next draw on the GL thread, because
            // this callback arrives on the capture thread.
            this.pulseFilter.runOnDraw(this.pulseFilter.new TimeStampSetter(this.pulseFilter, intensity == 8.0F));
        }

        boolean topTime;
        if (this.host != null) {
            MusicBeatActivity activity = (MusicBeatActivity) this.host;
            // The panel is only touched while it is attached to a parent view.
            if (activity.filterView != null && activity.filterView.getParent() != null) {
                RhythmFilterPanel layout = activity.filterView;
                topTime = defaultTopTime;
                if (beat >= 0.35F) {
                    topTime = true;
                }
                layout.setTopTime(topTime);
            }
        }
    }

    @Override
    public void onFftData(byte[] data) {
    }

    /**
     * Lets a song-end signal from any thread run resetPlayback on the handler's Looper.
     */
    public class ResetTask implements Runnable {
        public final RhythmController controller;

        public ResetTask(RhythmController controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            this.controller.resetPlayback();
        }
    }

    /**
     * Restarts the current preview with frame capture. It turns on renderer snapshots, stops
     * everything, rebuilds the same chain from the saved fields with immediate queueing and
     * restarts audio. Finally, it points the renderer's listener at callbackHost. It needs a
     * non-null renderer, so the controller must have been built with a surface view.
     */
    public class RestartTask implements Runnable {
        public final RhythmController controller;

        public RestartTask(RhythmController controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            this.controller.renderer.snapshotEnabled = true;
            // Copies of the last start arguments are taken before stop and written back after it.
            BeatEffect effect = this.controller.beatEffect;
            String path = this.controller.musicPath;
            int start = this.controller.startPos;
            int end = this.controller.endPos;
            String savedLabel = this.controller.label;

            try {
                this.controller.stop();
                this.controller.musicPath = path;
                this.controller.beatEffect = effect;
                this.controller.label = savedLabel;
                this.controller.startPos = start;
                this.controller.endPos = end;
                if (this.controller.surfaceView != null) {
                    ArrayList<BaseFilter> filters = new ArrayList<>();
                    this.controller.pulseFilter = new TransitionFilter();
                    filters.add(this.controller.pulseFilter);
                    this.controller.pulseFilter.setTransitionMode(this.controller.gridSize);
                    if (this.controller.beatEffect != null && this.controller.beatEffect.getParticlesJson() != null) {
                        this.controller.particleEffects.clear();

                        for (int index = 0; index < this.controller.beatEffect.getParticlesJson().size(); ++index) {
                            ParticlesJson particlesJson = (ParticlesJson) this.controller.beatEffect.getParticlesJson().get(index);
                            AbstractParticleFilter particleFilter = AppUtils.createParticleEffect(this.controller.context, particlesJson);
                            if (particleFilter != null) {
                                particleFilter.listener = this.controller;
                                filters.add(particleFilter);
                                this.controller.particleEffects.add(particleFilter);
                            }
                        }
                    }

                    this.controller.overlay = new TextureMixFilter();
                    filters.add(this.controller.overlay);
                    filters.add(new BaseFilter());
                    this.controller.overlay.source = this.controller;
                    this.controller.surfaceView.queueEffect(new FilterGroup(filters), true);

                    if (PhotoSelectionActivity.pendingPhoto != null) {
                        this.controller.surfaceView.setBaseBitmap(PhotoSelectionActivity.pendingPhoto.thumbnail);
                    } else {
                        try {
                            this.controller.surfaceView.setBaseBitmap(ThisApplication.getInstance().videoBuilder.thumbnail);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    this.controller.drawers.clear();
                    EffectRenderer drawer;
                    if (this.controller.beatEffect != null && this.controller.beatEffect.getDrawer() != null) {
                        for (int index = 0; index < this.controller.beatEffect.getDrawer().length; ++index) {
                            drawer = AppUtils.createBeatEffect(this.controller.beatEffect, this.controller.beatEffect.getDrawer()[index]);
                            if (drawer != null) {
                                this.controller.drawers.add(drawer);
                            }
                        }
                    }
                }

                if (this.controller.player != null) {
                    this.controller.player.play(path, null, start, this.controller.endPos, true, this.controller);
                }

                // One second later, the capture host is asked for its next frame.
                this.controller.handler.postDelayed(new HostRefreshTask(this.controller), 1000L);
                if (this.controller.host != null) {
                    MusicBeatActivity activity = (MusicBeatActivity) this.controller.host;
                    if (activity.playIcon != null) {
                        activity.playIcon.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This line sits outside the try, so the listener is set even if the rebuild failed.
            // Until it runs, onDrawFrame renders snapshot frames but returns before reading
            // pixels.
            this.controller.renderer.listener = this.controller.callbackHost;
        }
    }

    /**
     * callbackHost must be a non-null MusicBeatActivity when this runs.
     */
    public class HostRefreshTask implements Runnable {
        public final RhythmController controller;

        public HostRefreshTask(RhythmController controller) {
            this.controller = controller;
        }

        @Override
        public void run() {
            MusicBeatActivity activity = (MusicBeatActivity) this.controller.callbackHost;
            activity.renderNextFrame();
        }
    }

    /**
     * These are marker interfaces with no methods; the code casts implementations to
     * MusicBeatActivity to reach the members it needs.
     */
    public interface ActivityHost {
    }

    public interface PlaybackCallback {
    }
}
