/**
 * A boss's fixed stats and the attack state the planner writes. Current health and attack timing
 * are kept by the game world.
 */
final class Boss {
    final BossKind kind;
    final String name;
    double x;
    double y;
    /**
     * Drawn as the diameter; half of it is the radius for movement and reach.
     */
    final int size;
    /**
     * Full health; the world keeps current health in its own bossShape, which starts here, and
     * phase 2 begins at half of this.
     */
    final int maxShape;
    final int damage;
    /** 1, or 2 from half health. */
    int phase = 1;
    /** Ticks the boss may not move; counts down. */
    int movementLockTimer;
    /** Ticks before another charge sputter may play; counts down. */
    int chargeSoundTimer;
    /** Drawn as a glow while the boss charges, until its movement lock runs out. */
    boolean chargingEmanation;

    Boss(BossKind kind, String name, double x, double y, int size, int maxShape, int damage) {
        this.kind = kind;
        this.name = name;
        this.x = x;
        this.y = y;
        this.size = size;
        this.maxShape = maxShape;
        this.damage = damage;
    }
}
