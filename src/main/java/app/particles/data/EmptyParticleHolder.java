/*
 * Declares an empty class with no fields or methods, so it carries no state.
 */
package app.particles.data;

public class EmptyParticleHolder {
}
