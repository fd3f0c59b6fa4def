/*
 * Orders File objects by last-modified time, oldest first, and an element that is not a File
 * throws ClassCastException at the cast.
 */
package app.video.listeners;

import com.jalsanex.video.maker.activity.MyCreationActivity;

import java.io.File;
import java.util.Comparator;

public class FileLastModifiedComparator implements Comparator {
    public FileLastModifiedComparator(MyCreationActivity.LoadCreationsTask owner) {

    }

    @Override
    public int compare(Object first, Object second) {
        return Long.compare(((File) first).lastModified(), ((File) second).lastModified());
    }
}
