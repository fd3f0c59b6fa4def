/*
 * Groups a list of particle configurations under an integer index and a text label.
 */
package app.particles.data;

import com.jalsanex.video.maker.model.ParticlesJson;

import java.util.List;

public class ParticleData {
    public int index;
    public String label;
    public List<ParticlesJson> particles;

}
