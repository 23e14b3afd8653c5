/** An enemy's stats; the boss defeat uses one as the source of its gear rewards. */
final class Enemy {
    final double x;
    final double y;
    final int size;
    final int shape;
    final int maxShape;
    final int damage;
    /**
     * GameWorld.createGear uses this both as the gear's level and as the base of its power.
     */
    final int level;
    final int experience;
    final ShapeChoice shapeChoice;
    final Affinity affinity;
    final boolean elite;
    final int packSize;

    /**
     * Stores all twelve values in field order without checking any of them.
     */
    Enemy(double x, double y, int size, int shape, int maxShape, int damage, int level, int experience, ShapeChoice shapeChoice, Affinity affinity, boolean elite, int packSize) {
        this.x = x;
        this.y = y;
        this.size = size;
        this.shape = shape;
        this.maxShape = maxShape;
        this.damage = damage;
        this.level = level;
        this.experience = experience;
        this.shapeChoice = shapeChoice;
        // Affinity has a single value, HYBRID.
        this.affinity = affinity;
        this.elite = elite;
        this.packSize = packSize;
    }
}
