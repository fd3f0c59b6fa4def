/*
 * Orders files by last-modified time, oldest first; the task passed to the constructor is not
 * stored.
 */
package app.video.listeners;

import com.jalsanex.video.maker.activity.DashBoardActivity;

import java.io.File;
import java.util.Comparator;

public class FileDateComparator implements Comparator<File> {
    public FileDateComparator(DashBoardActivity.LoadCreationsTask loadCreationsTask) {
    }

    public int compare(File file, File file2) {
        // Long.compare avoids the overflow that subtracting two timestamps could cause, and it
        // returns 0 for equal times.
        return Long.compare(file.lastModified(), file2.lastModified());
    }
}
