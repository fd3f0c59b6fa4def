/*
 * Plain holder for one export's outcome: success flag, index and output file.
 */
package c.d.a.a.model.export;

import java.io.File;

public class ExportResult {
    public boolean success;
    public int index;
    public File file;


}
