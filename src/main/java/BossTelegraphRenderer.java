/*
 * Draws boss attack warnings as pre-rendered translucent sprites: lines and rays become rounded
 * bars, and every other type becomes a square sprite centred on its origin. Sprites are drawn once
 * into an ImageRenderCache keyed by type, width, length, radius and colour, then drawn with a
 * per-call alpha, translation, rotation and scale. draw walks the live list, culls through the
 * Context, fades each telegraph by how far its windup has run, and shortens rays to the length the
 * Context returns; drawPreview skips culling and blocking and uses the top alpha of 150, and
 * prewarm requests sprites ahead of drawing.
 */
import dev.echoesofcolor.cache.ImageRenderCache;
import dev.echoesofcolor.render.ShapeRenderGeometry;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.List;

final class BossTelegraphRenderer {
    /**
     * Handed to the sprite cache as its entry and pixel limits.
     */
    private static final int CACHE_ENTRIES = 128;
    private static final long CACHE_PIXELS = 4_000_000L;
    /**
     * Transparent padding on every side of each sprite so the 4 and 5 pixel antialiased strokes
     * are not clipped at the image border; the draw offsets include it so it cancels out on
     * screen.
     */
    private static final int SPRITE_MARGIN = 16;

    private final ShapeRenderGeometry geometry;
    /**
     * Line and shape sprites share one cache; the type field in the key keeps their entries apart.
     */
    private final ImageRenderCache<TelegraphSpriteKey> sprites = new ImageRenderCache<>(
        "boss-telegraph-sprites",
        CACHE_ENTRIES,
        CACHE_PIXELS
    );

    BossTelegraphRenderer() {
        this(new ShapeRenderGeometry());
    }

    BossTelegraphRenderer(ShapeRenderGeometry geometry) {
        this.geometry = geometry;
    }

    /**
     * Telegraph positions are in world space, so each is culled against the camera with a radius
     * from cullRadius, counted through recordTelegraphDraw only when visible, and drawn at world
     * minus camera. Charge and alpha come from the windup, and the Context's animation tick drives
     * shape rotation.
     */
    void draw(Graphics2D g, List<BossTelegraph> telegraphs, double camX, double camY, Context context) {
        for (BossTelegraph telegraph : telegraphs) {
            double cullRadius = cullRadius(telegraph);
            if (!context.isWorldVisible(telegraph.x, telegraph.y, cullRadius, camX, camY)) continue;
            context.recordTelegraphDraw();
            drawAt(
                g,
                telegraph,
                telegraph.x - camX,
                telegraph.y - camY,
                charge(telegraph),
                alphaFor(telegraph),
                context.animationTick(),
                context
            );
        }
    }

    /**
     * Charge and tick come from the caller, alpha is fixed at 150, and the null Context makes
     * drawAt keep rays at their full stored length.
     */
    void drawPreview(Graphics2D g, BossTelegraph telegraph, double x, double y, double charge, long tick) {
        drawAt(g, telegraph, x, y, charge, 150, tick, null);
    }

    /**
     * Requests the same key a first draw would use when a ray is not shortened; a blocked ray's
     * shorter length is a different key and is built when first drawn.
     */
    void prewarm(BossTelegraph telegraph) {
        if (telegraph.type == BossTelegraphType.LINE || telegraph.type == BossTelegraphType.RAY) {
            lineImage(telegraph, telegraph.length);
        } else {
            shapeImage(telegraph);
        }
    }

    private void drawAt(
        Graphics2D g,
        BossTelegraph telegraph,
        double x,
        double y,
        double charge,
        int alpha,
        long tick,
        Context context
    ) {
        // Rounded to whole pixels, so sprites are placed at integer positions.
        int drawX = (int) Math.round(x);
        int drawY = (int) Math.round(y);
        if (telegraph.type == BossTelegraphType.LINE || telegraph.type == BossTelegraphType.RAY) {
            int length = telegraph.length;
            // Rays are cut to the length the Context returns for this world origin, angle and
            // maximum length; the result is rounded, so each distinct blocked length gets its own
            // cached sprite.
            if (telegraph.type == BossTelegraphType.RAY && context != null) {
                length = (int) Math.round(context.blockedRayLength(
                    telegraph.x,
                    telegraph.y,
                    telegraph.angle,
                    telegraph.length
                ));
            }
            drawLine(g, telegraph, drawX, drawY, length, alpha);
        } else {
            drawShape(g, telegraph, drawX, drawY, charge, alpha, tick);
        }
    }

    /**
     * Lines and rays reach up to length plus width from their origin, other shapes the larger of
     * radius and length, and 96 pixels of slack are added; a line of length 300 and width 40 culls
     * at 436.
     */
    private double cullRadius(BossTelegraph telegraph) {
        return telegraph.type == BossTelegraphType.LINE || telegraph.type == BossTelegraphType.RAY
            ? telegraph.length + telegraph.width + 96
            : Math.max(telegraph.radius, telegraph.length) + 96;
    }

    /**
     * Fraction of windup elapsed, 0 at the start and 1 when windup reaches 0; the max(1, ...)
     * avoids dividing by zero when maxWindup is 0. Windup 30 of 120 gives 0.75.
     */
    private double charge(BossTelegraph telegraph) {
        return 1.0 - (double) telegraph.windup / Math.max(1, telegraph.maxWindup);
    }

    /**
     * Rises from 24 at charge 0 to 136 at charge 1; the cap of 150 only applies once charge passes
     * 1.125, as with a negative windup. Charge 0.75 gives 24 + 84 = 108.
     */
    private int alphaFor(BossTelegraph telegraph) {
        return Math.min(150, 24 + (int) (charge(telegraph) * 112));
    }

    private void drawLine(
        Graphics2D g,
        BossTelegraph telegraph,
        int x,
        int y,
        int length,
        int alpha
    ) {
        CachedSprite sprite = lineImage(telegraph, length);
        // Works on a copy so the composite and transform changes do not stay on the caller's
        // Graphics2D.
        Graphics2D copy = (Graphics2D) g.create();
        // Maps alpha 0..150 linearly onto opacity 0..0.58 with a floor of 0.08; alpha 108 gives
        // about 0.418.
        copy.setComposite(AlphaComposite.SrcOver.derive(Math.max(0.08f, Math.min(0.58f, alpha / 150f * 0.58f))));
        // Translate then rotate turns the bar about the telegraph origin; the negative offsets put
        // the left end of the bar's centre line on that origin.
        copy.translate(x, y);
        copy.rotate(telegraph.angle);
        copy.drawImage(sprite.image, -sprite.offsetX, -sprite.offsetY, null);
        copy.dispose();
    }

    private CachedSprite lineImage(BossTelegraph telegraph, int length) {
        // Lengths below 1 become 1 so the image width stays positive even when a ray is blocked at
        // its start; the same clamped value goes into both the key and the builder.
        int safeLength = Math.max(1, length);
        TelegraphSpriteKey key = new TelegraphSpriteKey(
            telegraph.type,
            telegraph.width,
            safeLength,
            telegraph.radius,
            telegraph.color.getRGB()
        );
        BufferedImage image = sprites.getOrCreate(key, () -> createLineImage(telegraph, safeLength));
        return new CachedSprite(image, SPRITE_MARGIN, SPRITE_MARGIN + telegraph.width / 2);
    }

    private BufferedImage createLineImage(BossTelegraph telegraph, int length) {
        // The image is the bar plus the margin on each side: a 300 by 40 line gives a 332 by 72
        // image.
        BufferedImage out = RenderImageFactory.translucent(
            length + SPRITE_MARGIN * 2,
            Math.max(1, telegraph.width + SPRITE_MARGIN * 2)
        );
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color color = telegraph.color;
        int x = SPRITE_MARGIN;
        int y = SPRITE_MARGIN;
        int midY = y + telegraph.width / 2;
        // Rays get tighter rounded corners than lines.
        int radius = telegraph.type == BossTelegraphType.RAY ? 4 : 10;
        // A faint fill goes first, then a more opaque 4 pixel outline over it, then the pale inner
        // marks.
        g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 34));
        g.fillRoundRect(x, y, length, telegraph.width, radius, radius);
        g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 150));
        g.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.drawRoundRect(x, y, length, telegraph.width, radius, radius);
        g.setColor(new Color(226, 214, 255, 118));
        // Rays get guide lines at one and two thirds of the width plus diagonal hatches every 96
        // pixels from 70; length 200 draws hatches at 70 and 166 only. Lines get a single centre
        // line.
        if (telegraph.type == BossTelegraphType.RAY) {
            g.drawLine(x, y + telegraph.width / 3, x + length, y + telegraph.width / 3);
            g.drawLine(x, y + telegraph.width * 2 / 3, x + length, y + telegraph.width * 2 / 3);
            for (int i = 70; i < length; i += 96) {
                g.drawLine(x + i - 18, y + 4, x + i + 10, y + telegraph.width - 4);
            }
        } else {
            g.drawLine(x, midY, x + length, midY);
        }
        g.dispose();
        return out;
    }

    /**
     * Same copy-and-composite pattern as drawLine but capped at 0.52 opacity, with bilinear
     * interpolation because the sprite may be scaled. Translating first makes rotate and scale act
     * about the shape's centre rather than the image corner.
     */
    private void drawShape(Graphics2D g, BossTelegraph telegraph, int x, int y, double charge, int alpha, long tick) {
        CachedSprite sprite = shapeImage(telegraph);
        Graphics2D copy = (Graphics2D) g.create();
        copy.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        copy.setComposite(AlphaComposite.SrcOver.derive(Math.max(0.08f, Math.min(0.52f, alpha / 150f * 0.52f))));
        copy.translate(x, y);
        double scale = scale(telegraph, charge);
        double rotation = rotation(telegraph, tick);
        // Identity rotation and scale are skipped.
        if (rotation != 0.0) copy.rotate(rotation);
        if (scale != 1.0) copy.scale(scale, scale);
        copy.drawImage(sprite.image, -sprite.offsetX, -sprite.offsetY, null);
        copy.dispose();
    }

    /**
     * A ring grows from 55% to full size as charge goes from 0 to 1, a spin from 70% to 100%, and
     * a star from 72% to 106%, ending past its built size. Charge 0.5 gives a ring scale of 0.775.
     */
    private double scale(BossTelegraph telegraph, double charge) {
        if (telegraph.type == BossTelegraphType.RING) return 0.55 + charge * 0.45;
        if (telegraph.type == BossTelegraphType.SPIN) return 0.70 + charge * 0.30;
        if (telegraph.type == BossTelegraphType.STAR) return 0.72 + charge * 0.34;
        return 1.0;
    }

    private double rotation(BossTelegraph telegraph, long tick) {
        // Stars and spins turn with the animation tick, spins about six times faster; triangles
        // face their angle; all other shapes stay unrotated.
        if (telegraph.type == BossTelegraphType.TRIANGLE) return telegraph.angle;
        if (telegraph.type == BossTelegraphType.STAR) return telegraph.angle + tick * 0.018;
        if (telegraph.type == BossTelegraphType.SPIN) return telegraph.angle + tick * 0.110;
        return 0.0;
    }

    private CachedSprite shapeImage(BossTelegraph telegraph) {
        // The square fits the largest of radius, width and length around the centre plus the
        // margin, with a 32 pixel floor; radius 60 gives extent 76 and size 152.
        int extent = Math.max(telegraph.radius, Math.max(telegraph.width, telegraph.length)) + SPRITE_MARGIN;
        int size = Math.max(32, extent * 2);
        // The key omits angle: every sprite is built unrotated and turned at draw time.
        TelegraphSpriteKey key = new TelegraphSpriteKey(
            telegraph.type,
            telegraph.width,
            telegraph.length,
            telegraph.radius,
            telegraph.color.getRGB()
        );
        BufferedImage image = sprites.getOrCreate(key, () -> createShapeImage(telegraph, size));
        // Both offsets are the centre, so the shape's centre lands on the draw position.
        return new CachedSprite(image, size / 2, size / 2);
    }

    /**
     * Each branch fills in the telegraph colour at alpha 42, outlines with a 5 pixel stroke at a
     * higher alpha, then adds a pale accent, all centred on (cx, cy).
     */
    private BufferedImage createShapeImage(BossTelegraph telegraph, int size) {
        int cx = size / 2;
        int cy = size / 2;
        BufferedImage image = RenderImageFactory.translucent(size, size);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color color = telegraph.color;
        g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 42));
        if (telegraph.type == BossTelegraphType.TRIANGLE) {
            Path2D.Double tri = new Path2D.Double();
            // Built facing angle 0, its far edge spread across the full width; drawShape turns it
            // to the telegraph's angle.
            double half = telegraph.width * 0.5;
            // The apex sits at the sprite centre, so rotation turns the cone about its point of
            // origin.
            tri.moveTo(cx, cy);
            tri.lineTo(cx + telegraph.length, cy + half);
            tri.lineTo(cx + telegraph.length, cy - half);
            tri.closePath();
            g.fill(tri);
            g.setStroke(new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 180));
            g.draw(tri);
            g.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.setColor(new Color(255, 238, 176, 130));
            // The accent runs along the cone's axis for 48% of its length.
            g.drawLine(
                cx,
                cy,
                (int) Math.round(cx + telegraph.length * 0.48),
                cy
            );
        } else if (telegraph.type == BossTelegraphType.STAR) {
            g.fillOval(cx - telegraph.radius, cy - telegraph.radius, telegraph.radius * 2, telegraph.radius * 2);
            // Five points, with the inner radius at 34% of the outer and the first point at angle
            // 0.
            Shape star = starShape(cx, cy, telegraph.radius, telegraph.radius * 0.34, 5, 0);
            g.setStroke(new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 185));
            g.drawOval(cx - telegraph.radius, cy - telegraph.radius, telegraph.radius * 2, telegraph.radius * 2);
            g.draw(star);
            g.setColor(new Color(255, 238, 176, 128));
            // Rotated by pi, the five points of this smaller star line up with the large star's
            // inner corners.
            g.draw(starShape(cx, cy, telegraph.radius * 0.48, telegraph.radius * 0.16, 5, Math.PI));
        } else if (telegraph.type == BossTelegraphType.SPIN) {
            int radius = telegraph.radius;
            g.fillOval(cx - radius, cy - radius, radius * 2, radius * 2);
            g.setStroke(new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 185));
            g.drawOval(cx - radius, cy - radius, radius * 2, radius * 2);
            g.setColor(new Color(255, 238, 176, 142));
            // Five spokes 72 degrees apart, from 28% to 86% of the radius, which show the sprite's
            // rotation as the tick advances.
            for (int i = 0; i < 5; i++) {
                double angle = i * Math.PI * 2.0 / 5;
                g.drawLine(
                    (int) Math.round(cx + Math.cos(angle) * radius * 0.28),
                    (int) Math.round(cy + Math.sin(angle) * radius * 0.28),
                    (int) Math.round(cx + Math.cos(angle) * radius * 0.86),
                    (int) Math.round(cy + Math.sin(angle) * radius * 0.86)
                );
            }
        } else if (telegraph.type == BossTelegraphType.CIRCLE) {
            int radius = telegraph.radius;
            g.fillOval(cx - radius, cy - radius, radius * 2, radius * 2);
            g.setStroke(new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 185));
            g.drawOval(cx - radius, cy - radius, radius * 2, radius * 2);
            g.setColor(new Color(255, 238, 176, 126));
            g.drawOval(cx - radius / 2, cy - radius / 2, radius, radius);
        } else if (telegraph.type == BossTelegraphType.RING) {
            int radius = telegraph.radius;
            // The inner ring is 58% of the radius with an 8 pixel floor, and the accent circle
            // sits midway between the two rings; radius 100 gives inner 58 and accent radius 79.
            int inner = Math.max(8, (int) Math.round(radius * 0.58));
            g.fillOval(cx - radius, cy - radius, radius * 2, radius * 2);
            g.setStroke(new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 185));
            g.drawOval(cx - radius, cy - radius, radius * 2, radius * 2);
            g.drawOval(cx - inner, cy - inner, inner * 2, inner * 2);
            g.setColor(new Color(255, 238, 176, 126));
            g.drawOval(cx - (radius + inner) / 2, cy - (radius + inner) / 2, radius + inner, radius + inner);
        } else {
            // Any other type draws as a pentagon: regularPolygon gets five sides, the centre,
            // sizes of twice the radius and a start angle of -pi/2, and the accent uses half those
            // sizes at pi/2.
            int radius = telegraph.radius;
            Shape pentagon = geometry.regularPolygon(5, cx, cy, radius * 2, radius * 2, -Math.PI / 2, 0);
            g.fill(pentagon);
            g.setStroke(new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 185));
            g.draw(pentagon);
            g.setColor(new Color(255, 238, 176, 126));
            g.draw(geometry.regularPolygon(5, cx, cy, radius, radius, Math.PI / 2, 0));
        }
        g.dispose();
        return image;
    }

    /**
     * Alternates outer and inner radii over twice the point count of vertices, pi/points apart,
     * starting with an outer vertex at the rotation angle; fewer than 3 points are raised to 3.
     * Five points give ten vertices 36 degrees apart.
     */
    private Shape starShape(double cx, double cy, double outer, double inner, int points, double rotation) {
        int pointCount = Math.max(3, points);
        Path2D.Double out = new Path2D.Double();
        for (int i = 0; i < pointCount * 2; i++) {
            double radius = i % 2 == 0 ? outer : inner;
            double angle = rotation + i * Math.PI / pointCount;
            double x = cx + Math.cos(angle) * radius;
            double y = cy + Math.sin(angle) * radius;
            if (i == 0) out.moveTo(x, y);
            else out.lineTo(x, y);
        }
        out.closePath();
        return out;
    }

    /**
     * The image plus the pixel inside it that is placed on the draw origin.
     */
    private record CachedSprite(BufferedImage image, int offsetX, int offsetY) {}

    /**
     * Record equality over these fields decides which cache entry is used; the colour is stored as
     * its packed ARGB int.
     */
    private record TelegraphSpriteKey(
        BossTelegraphType type,
        int width,
        int length,
        int radius,
        int color
    ) {}

    /**
     * Supplied by draw's caller: visibility culling, ray blocking, the animation clock and a draw
     * counter.
     */
    interface Context {
        boolean isWorldVisible(double x, double y, double radius, double camX, double camY);

        double blockedRayLength(double x, double y, double angle, double maxLength);

        long animationTick();

        void recordTelegraphDraw();
    }
}
