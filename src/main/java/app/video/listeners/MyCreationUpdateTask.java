/*
 * Runnable for DeleteCreationTask that refreshes the creations screen's empty state from the
 * current creation count and turns touch handling back on.
 */
package app.video.listeners;

import com.jalsanex.video.maker.activity.MyCreationActivity;

public class MyCreationUpdateTask implements Runnable {

    public final MyCreationActivity.DeleteCreationTask owner;


    public MyCreationUpdateTask(MyCreationActivity.DeleteCreationTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.updateEmptyState(owner.activity.creations.size(), -123);
        owner.activity.touchEnabled = true;
    }
}
