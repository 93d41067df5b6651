/*
 * Checks BitmapMemoryCache's two tiers. Entries pushed out of the size-bounded part are still
 * reachable through lookup, and removed or replaced entries must vanish from both tiers.
 */
package app.imagecache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapMemoryCacheTest {

    private static ImageTask task(String key) {
        // 10 x 10 ARGB_8888 is 400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        return new ImageTask(key, "/img/" + key, bitmap, new Point(10, 10));
    }

    @Test
    public void evictedEntrySpillsToSoftCacheAndLookupBringsItBack() {
        // An 800-byte limit holds exactly two of the 400-byte bitmaps built by task.
        BitmapMemoryCache cache = new BitmapMemoryCache(800);
        ImageTask a = task("a");
        ImageTask b = task("b");
        ImageTask c = task("c");
        cache.put("a", a);
        cache.put("b", b);
        cache.put("c", c); // over 800 bytes: "a", the eldest, is evicted

        assertNull(cache.get("a"));
        // lookup also searches the soft tier where "a" was spilled, while get above only sees the
        // bounded part.
        assertSame(a, cache.lookup("a"));
        // Back in the LRU part, which evicted "b" to make room.
        assertSame(a, cache.get("a"));
        // "b" was the eldest once "a" came back, so it is the one spilled now.
        assertNull(cache.get("b"));
        assertSame(b, cache.lookup("b"));
    }

    @Test
    public void removedOrReplacedEntriesAreNotKept() {
        // 4000 bytes holds ten bitmaps, so nothing here is evicted; the checks cover removal
        // alone.
        BitmapMemoryCache cache = new BitmapMemoryCache(4000);
        ImageTask a = task("a");
        cache.put("a", a);
        cache.remove("a");
        assertNull(cache.lookup("a"));

        cache.put("b", task("b"));
        ImageTask newer = task("b");
        // Replaces the first "b", whose old entry must not stay in the soft tier either.
        cache.put("b", newer);
        cache.remove("b");
        assertNull(cache.lookup("b"));
    }
}
