/*
 * Downloads a URL into a named file in the app's private files directory, copying the stream in 4
 * KB chunks and deleting the partial file if anything fails.
 */
package app.media;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileDownloader {
    private static int eofMarker = -1;

    public static File downloadFile(Context context, String fileURL, String fileName)
            throws IOException {
        URL url = new URL(fileURL);
        File result = new File(context.getFilesDir(), fileName);
        result.createNewFile();

        try (InputStream is = url.openStream();
             OutputStream os = new FileOutputStream(result)) {
            copyStream(is, os);
        } catch (Exception e) {
            // Any failure, checked or not, removes the partial file and is rethrown unchanged to
            // the caller.
            result.delete();
            throw e;
        }

        return result;
    }

    private static void copyStream(InputStream inputStream, OutputStream outputStream)
            throws IOException {

        byte[] buffer = new byte[4096];

        for (int length; (length = inputStream.read(buffer)) != eofMarker; ) {
            // Only length bytes are written, since the last read usually fills just part of the
            // buffer.
            outputStream.write(buffer, 0, length);
        }
    }
}
