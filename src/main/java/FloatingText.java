import java.awt.Color;

/** Text that rises or sinks over the world and fades out when its life runs out. */
final class FloatingText {
    final double x;
    double y;
    final String text;
    final Color color;
    /**
     * Starting life, kept so the panel can fade alpha by life / maxLife.
     */
    final int maxLife;
    int life;
    /**
     * Added to y each tick; a negative speed makes the text rise.
     */
    final double verticalSpeed;

    FloatingText(double x, double y, String text, Color color, int life, double verticalSpeed) {
        this.x = x;
        this.y = y;
        this.text = text;
        this.color = color;
        this.life = life;
        maxLife = life;
        this.verticalSpeed = verticalSpeed;
    }
}
