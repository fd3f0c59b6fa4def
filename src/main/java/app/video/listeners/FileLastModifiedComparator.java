package app.video.listeners;

import com.jalsanex.video.maker.activity.MyCreationActivity;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts File objects oldest first by modification time; any other type throws ClassCastException.
 */
public class FileLastModifiedComparator implements Comparator {
    public FileLastModifiedComparator(MyCreationActivity.LoadCreationsTask owner) {

    }

    @Override
    public int compare(Object o1, Object o) {
        return Long.compare(((File) o1).lastModified(), ((File) o).lastModified());
    }
}
