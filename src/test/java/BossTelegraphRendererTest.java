/*
 * Tests the telegraph renderer by drawing into blank ARGB images and reading back pixel alpha. One
 * test checks that an off-screen telegraph is not counted as drawn and that a ray stops painting
 * at a pillar. The other checks that triangles point along their angle.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BossTelegraphRendererTest {
    @TempDir
    Path dir;

    private static BossTelegraph telegraph(BossTelegraphType type, double x, double y, double angle) {
        return new BossTelegraph(type, x, y, angle, 60, 240, 80, 60, 14, Color.RED, "test");
    }

    private static int alpha(BufferedImage image, double x, double y) {
        // Alpha is the top byte of the ARGB value, and the unsigned shift keeps it between 0 and
        // 255.
        return image.getRGB((int) x, (int) y) >>> 24;
    }

    @Test
    void framesCullOffScreenTelegraphsAndCutRaysAtWalls() {
        GameWorld world = new GameWorld(BossKind.STAR_REAVER, dir.resolve("save.properties"), new Random(1));
        BufferedImage frame = new BufferedImage(world.viewWidth, world.viewHeight, BufferedImage.TYPE_INT_ARGB);
        // The ray starts 100 pixels west of a pillar's west face and points east through it.
        double wallX = 30 * GameWorld.TILE;
        // The camera puts the pillar face 400 pixels from the frame's left edge and the ray's row
        // 300 pixels down.
        double camX = wallX - 400;
        double camY = 7.5 * GameWorld.TILE - 300;
        BossTelegraph ray = telegraph(BossTelegraphType.RAY, wallX - 100, 7.5 * GameWorld.TILE, 0);
        // This circle sits 1600 pixels left of the camera, outside the frame.
        BossTelegraph offScreen = telegraph(BossTelegraphType.CIRCLE, wallX - 2000, 100, 0);
        Graphics2D g = frame.createGraphics();
        world.telegraphRenderer.draw(g, List.of(ray, offScreen), camX, camY, world);
        g.dispose();
        assertEquals(1, world.telegraphDrawsThisFrame);
        // 50 pixels short of the wall the ray is painted, but 100 pixels past it nothing is.
        assertTrue(alpha(frame, wallX - 50 - camX, ray.y - camY) > 0);
        assertEquals(0, alpha(frame, wallX + 100 - camX, ray.y - camY));
    }

    @Test
    void trianglesFaceTheirOwnAngles() {
        BossTelegraphRenderer renderer = new BossTelegraphRenderer();
        BufferedImage east = new BufferedImage(600, 600, BufferedImage.TYPE_INT_ARGB);
        BufferedImage west = new BufferedImage(600, 600, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = east.createGraphics();
        renderer.drawPreview(g, telegraph(BossTelegraphType.TRIANGLE, 300, 300, 0), 300, 300, 1, 0);
        g.dispose();
        g = west.createGraphics();
        renderer.drawPreview(g, telegraph(BossTelegraphType.TRIANGLE, 300, 300, Math.PI), 300, 300, 1, 0);
        g.dispose();
        // Both triangles are centred at 300, 300. The east-facing one paints 160 pixels east of
        // centre and leaves 160 pixels west clear, and the west-facing one mirrors it.
        assertTrue(alpha(east, 460, 300) > 0);
        assertEquals(0, alpha(east, 140, 300));
        assertTrue(alpha(west, 140, 300) > 0);
        assertEquals(0, alpha(west, 460, 300));
    }
}
