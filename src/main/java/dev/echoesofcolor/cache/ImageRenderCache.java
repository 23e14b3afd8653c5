/*
 * Caches images by key and calls the supplier only on a miss. After each insertion it drops
 * entries from the least recently used end until both the entry count and the summed
 * width-times-height fit their limits. A hit moves its entry to the recent end, because the map
 * keeps access order.
 */
package dev.echoesofcolor.cache;

import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Keeps rendered images by key, bounded by entry count and by total pixels; the least recently
 * used image is dropped first.
 */
public final class ImageRenderCache<K> {
    private final String name;
    private final int maxEntries;
    private final long maxPixels;
    private final LinkedHashMap<K, BufferedImage> images = new LinkedHashMap<>(16, 0.75f, true);
    private long pixels;

    public ImageRenderCache(String name, int maxEntries, long maxPixels) {
        this.name = name;
        this.maxEntries = maxEntries;
        this.maxPixels = maxPixels;
    }

    public BufferedImage getOrCreate(K key, Supplier<BufferedImage> factory) {
        BufferedImage image = images.get(key);
        if (image != null) return image;
        image = factory.get();
        images.put(key, image);
        pixels += pixels(image);
        Iterator<Map.Entry<K, BufferedImage>> eldest = images.entrySet().iterator();
        // If the new image alone exceeds maxPixels, the loop drops every entry, the new one last,
        // and the image is returned without being cached.
        while (images.size() > maxEntries || pixels > maxPixels) {
            pixels -= pixels(eldest.next().getValue());
            eldest.remove();
        }
        return image;
    }

    private static long pixels(BufferedImage image) {
        return (long) image.getWidth() * image.getHeight();
    }
}
