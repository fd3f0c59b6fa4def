/*
 * Single-method callback that DismissClickListener calls after each handled click.
 */
package c.d.a.a.dialogclose;

public interface DoneCallback {
    void onDone();
}
