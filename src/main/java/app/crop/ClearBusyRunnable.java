/*
 * Re-enables touch on the fragment's editor activity; FilterFragment runs it when the intensity
 * bar's fade-in ends.
 */
package app.crop;

public class ClearBusyRunnable implements Runnable {
	public final FilterFragment fragment;
	public ClearBusyRunnable(FilterFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void run() {
		fragment.activity.touchEnabled = true;
	}
}
