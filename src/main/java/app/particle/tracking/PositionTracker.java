package app.particle.tracking;

import app.particle.render.AbstractParticleFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the particle positions that a filter reports when its settings ask for them: one entry
 * after another per visible particle, x, y and a third value (its size or packed colour).
 */
public class PositionTracker implements AbstractParticleFilter.ParticleListener {
    public final List<Float> positions = new ArrayList<>();
}
