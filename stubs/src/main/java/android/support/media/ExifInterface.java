/*
 * Stand-in for the Android support library's android.support.media.ExifInterface (the library is
 * not served). It is the framework's android.media.ExifInterface, which reads the file's EXIF tags
 * and has the same TAG_* names and ORIENTATION_* constants.
 */
package android.support.media;

import java.io.IOException;

public class ExifInterface extends android.media.ExifInterface {

    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
