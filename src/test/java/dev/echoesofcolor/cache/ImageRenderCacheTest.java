/*
 * Tests both eviction limits of the image cache with 10 by 10 images. Object identity shows
 * whether a key returns its cached image or a new one.
 */
package dev.echoesofcolor.cache;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class ImageRenderCacheTest {
    private static BufferedImage image() {
        return new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
    }

    @Test
    void dropsTheLeastRecentlyUsedBeyondMaxEntries() {
        ImageRenderCache<String> cache = new ImageRenderCache<>("test", 2, 1_000_000);
        BufferedImage a = cache.getOrCreate("a", ImageRenderCacheTest::image);
        BufferedImage b = cache.getOrCreate("b", ImageRenderCacheTest::image);
        // Reading a makes b the least recently used, so adding c beyond the two-entry cap evicts
        // b.
        assertSame(a, cache.getOrCreate("a", ImageRenderCacheTest::image));
        cache.getOrCreate("c", ImageRenderCacheTest::image);
        assertSame(a, cache.getOrCreate("a", ImageRenderCacheTest::image));
        assertNotSame(b, cache.getOrCreate("b", ImageRenderCacheTest::image));
    }

    @Test
    void dropsTheLeastRecentlyUsedBeyondMaxPixels() {
        ImageRenderCache<String> cache = new ImageRenderCache<>("test", 100, 250);
        BufferedImage a = cache.getOrCreate("a", ImageRenderCacheTest::image);
        BufferedImage b = cache.getOrCreate("b", ImageRenderCacheTest::image);
        // Each image is 100 pixels, so adding c brings the total to 300, over the 250 limit, and
        // the oldest entry, a, is dropped.
        cache.getOrCreate("c", ImageRenderCacheTest::image);
        assertSame(b, cache.getOrCreate("b", ImageRenderCacheTest::image));
        assertNotSame(a, cache.getOrCreate("a", ImageRenderCacheTest::image));
    }
}
