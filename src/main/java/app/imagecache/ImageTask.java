/*
 * Holds one cached image result, either a decoded Bitmap or a raw buffer, together with its key,
 * path, size, timestamps and any error.
 */
package app.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;

import app.loader.ImageSource;

public class ImageTask {
    public final Point size;
    public long lastUsed;
    public long createdAt = System.currentTimeMillis();
    public final Bitmap bitmap;
    public app.decoder.ImageBuffer buffer;
    public ImageSource source;
    public final String key;
    public final String path;
    public Exception error;
    public BitmapRegionDecoder regionDecoder;

    public ImageTask(String key, String path, Bitmap bitmap, Point size) {
        new app.cache.EntryList();
        this.size = size;
        this.bitmap = bitmap;
        this.key = key;
        this.path = path;
    }

    /**
     * The bitmap takes precedence over the buffer and weighs rowBytes times height, so 50 rows of
     * 400 bytes give 20000. With neither present, the task weighs 0.
     */
    public int getByteCount() {
        Bitmap b = bitmap;
        if (b != null)
            return b.getRowBytes() * b.getHeight();
        app.decoder.ImageBuffer bf = buffer;
        if (bf != null)
            return bf.getSize();
        return 0;
    }
}
