/*
 * Extracts a zip file into the app's private files directory and recreates its folder layout; a
 * single static helper with no state.
 */
package tasks;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArchiveUtils {

    // Unpacks every entry of the archive into the app's files folder
    public static void unzip(Context context, File zip) {
        File dir = context.getFilesDir();
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names are resolved against the files directory, so an entry "a/b.txt"
                // lands in files/a/b.txt.
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Archives may omit directory entries, so parent folders are made before each file
                // is written.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    // read returns -1 at the end of the current entry, which ends the copy before
                    // the next getNextEntry.
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            // Errors are only printed; the method returns normally, possibly after writing some
            // entries.
            e.printStackTrace();
        }
    }
}
