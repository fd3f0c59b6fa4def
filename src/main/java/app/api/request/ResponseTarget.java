/*
 * Marker interface with no members; the listeners cast their target to ResultFragment.
 */
package app.api.request;

public interface ResponseTarget {
}
