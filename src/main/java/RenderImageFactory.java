/*
 * Builds blank images of a given size with an alpha channel, so unpainted pixels stay fully
 * transparent.
 */
import java.awt.image.BufferedImage;

final class RenderImageFactory {
    private RenderImageFactory() {}

    static BufferedImage translucent(int width, int height) {
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
}
