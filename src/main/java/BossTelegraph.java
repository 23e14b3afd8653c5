/*
 * Holds one queued attack's shape, placement, damage, colour and id. GameWorld lowers windup every
 * tick and tests the hit once it reaches zero; maxWindup keeps the starting delay.
 */
import java.awt.Color;

/** A warned attack: counts its windup down and hits when it reaches 0. */
final class BossTelegraph {
    final BossTelegraphType type;
    final double x;
    final double y;
    /**
     * In radians. GameWorld's hit test measures along and across this direction from x, y.
     */
    final double angle;
    final int width;
    final int length;
    final int radius;
    final double damage;
    final Color color;
    final String id;
    final int maxWindup;
    int windup;

    BossTelegraph(BossTelegraphType type, double x, double y, double angle, int width, int length, int radius, int delay, double damage, Color color, String id) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.angle = angle;
        this.width = width;
        this.length = length;
        this.radius = radius;
        this.damage = damage;
        this.color = color;
        this.id = id;
        maxWindup = delay;
        windup = delay;
    }
}
