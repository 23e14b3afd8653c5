/*
 * Each tick moves the player by the panel's steering, checking walls one axis at a time. It then
 * advances the boss's chase and timed attack queuing, counts telegraphs down and resolves those
 * that land, and ages particles and floating text. The world passes itself to the planner, the
 * defeat runtime and the renderer. They read the boss, player, walls and view from it and hand
 * back telegraphs, drops, rewards, sounds and log entries. Level, depth, story flags,
 * achievements, unlocks and defeat counts are loaded from a properties file in the constructor and
 * written by saveGame.
 */
import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

/**
 * The boss arena: a walled tile world with the player and one boss. It owns the boss-fight parts,
 * is the source and context they call back into, and keeps the progress that is saved.
 */
final class GameWorld implements BossAttackPlanner.Source, BossDefeatRuntime.Source, BossTelegraphRenderer.Context {
    /**
     * The arena is 40 by 30 tiles of 48 pixels, so 1920 by 1440 world pixels.
     */
    static final int TILE = 48;
    static final int COLUMNS = 40;
    static final int ROWS = 30;
    static final double PLAYER_RADIUS = 14;
    /**
     * Pixels per tick, against the boss's 1.2.
     */
    private static final double PLAYER_SPEED = 3.2;
    private static final double BOSS_SPEED = 1.2;
    /**
     * Added to the boss's half size: a 96-pixel boss can be hit up to 48 + 56 = 104 pixels between
     * centres.
     */
    private static final double ATTACK_REACH = 56;
    /**
     * Ticks between swings.
     */
    private static final int ATTACK_COOLDOWN = 18;
    private static final Color PRISM_COLOR = new Color(184, 142, 255);
    private static final Color STAR_COLOR = new Color(255, 196, 92);
    /**
     * bossModifierDropPool returns this array itself.
     */
    private static final MapItemType[] MODIFIER_DROPS = { MapItemType.SWARM_MODIFIER, MapItemType.FURY_MODIFIER };

    static final class Particle {
        double x;
        double y;
        final double vx;
        final double vy;
        final Color color;
        int life;

        Particle(double x, double y, double vx, double vy, Color color, int life) {
            this.x = x;
            this.y = y;
            this.vx = vx;
            this.vy = vy;
            this.color = color;
            this.life = life;
        }
    }

    /** Map items, gear and the recipe prism lying on the ground, with the label the panel draws. */
    record Drop(double x, double y, String label) {}

    /**
     * Owned here; each is handed this world as its source or context when it is called.
     */
    final BossAttackPlanner planner = new BossAttackPlanner();
    final BossDefeatRuntime defeatRuntime = new BossDefeatRuntime();
    final BossTelegraphRenderer telegraphRenderer = new BossTelegraphRenderer();
    final CombatLogModel combatLog = new CombatLogModel();
    private final SoundDevice sound = new SoundDevice();
    private final BossKind bossKind;
    private final Path savePath;
    private final Random random;
    /**
     * Indexed [row][column]; true marks a wall tile.
     */
    final boolean[][] walls = new boolean[ROWS][COLUMNS];
    /**
     * Live telegraphs; each one is removed on the tick its windup reaches zero.
     */
    final List<BossTelegraph> telegraphs = new ArrayList<>();
    final List<Particle> particles = new ArrayList<>();
    final List<FloatingText> floatingTexts = new ArrayList<>();
    final List<Drop> drops = new ArrayList<>();
    final Set<StoryFlag> storyFlags = EnumSet.noneOf(StoryFlag.class);
    /**
     * A TreeSet keeps ids sorted and unique, so the save lists them in order.
     */
    final Set<String> achievements = new TreeSet<>();
    final Map<BossKind, Integer> defeatCounts = new EnumMap<>(BossKind.class);
    boolean pentagonMonstersUnlocked;
    boolean echoNexusSavePoint;
    /**
     * Set through setPortalDroppedThisMap and never saved.
     */
    boolean portalDroppedThisMap;
    int level = 1;
    int mapDepth = 1;
    double playerX;
    double playerY;
    /** The direction the player is steered in, set by the panel from the keys held. */
    double moveX;
    double moveY;
    Boss boss;
    /**
     * The boss's current health. It starts at maxShape, only playerAttack lowers it, and it is
     * never saved.
     */
    int bossShape;
    boolean bossDefeated;
    /**
     * 90 ticks until the first boss attack; tickBoss resets it after each one.
     */
    private int bossAttackTimer = 90;
    /**
     * Counts down only for Star Reaver, because tickBoss checks the kind first.
     */
    private int starHazardTimer = 150;
    private int attackCooldown;
    /**
     * Ticks since start. It drives the charge glow's pulse and stamps combat log entries.
     */
    long animationTick;
    boolean devAccess;
    /**
     * Stands until the panel's first paint writes the real size.
     */
    int viewWidth = 960;
    int viewHeight = 640;
    int telegraphDrawsThisFrame;

    GameWorld(BossKind bossKind, Path savePath, Random random) {
        this.bossKind = bossKind;
        this.savePath = savePath;
        this.random = random;
        // Every border tile is a wall, so the edge rows and columns are never walkable.
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                walls[row][column] = row == 0 || column == 0 || row == ROWS - 1 || column == COLUMNS - 1;
            }
        }
        // Four 2x2 pillars, one in each quarter of the arena.
        for (int[] pillar : new int[][] { { 8, 7 }, { 30, 7 }, { 8, 21 }, { 30, 21 } }) {
            // Each pair is {column, row}. i / 2 gives the row offset and i % 2 the column, so i =
            // 0 to 3 fills the 2 x 2 block.
            for (int i = 0; i < 4; i++) walls[pillar[1] + i / 2][pillar[0] + i % 2] = true;
        }
        // The player starts at the arena centre, (960, 720).
        playerX = worldWidth() / 2;
        playerY = worldHeight() / 2;
        boss = bossKind == BossKind.STAR_REAVER
            ? new Boss(bossKind, "Star Reaver", worldWidth() / 2, TILE * 8, 104, 640, 16)
            : new Boss(bossKind, "Prism Warden", worldWidth() / 2, TILE * 8, 96, 520, 14);
        bossShape = boss.maxShape;
        // Loaded last, so saved values overwrite the defaults set above.
        loadGame();
    }

    void tick() {
        animationTick++;
        // Dividing by the hypotenuse keeps the speed constant: steering (1, 1) moves about 2.26
        // pixels on each axis, not 3.2.
        double steer = Math.hypot(moveX, moveY);
        if (steer > 0) {
            double stepX = moveX / steer * PLAYER_SPEED;
            double stepY = moveY / steer * PLAYER_SPEED;
            // Each axis is tested on its own, so against a wall the player slides along it instead
            // of stopping.
            if (!isBlockedWorld(playerX + stepX, playerY, PLAYER_RADIUS)) playerX += stepX;
            if (!isBlockedWorld(playerX, playerY + stepY, PLAYER_RADIUS)) playerY += stepY;
        }
        if (attackCooldown > 0) attackCooldown--;
        if (boss != null) tickBoss();
        for (Iterator<BossTelegraph> it = telegraphs.iterator(); it.hasNext();) {
            BossTelegraph telegraph = it.next();
            // Decrement comes first, so a telegraph created with a delay of 1, 0 or less resolves
            // on its next tick.
            if (--telegraph.windup > 0) continue;
            it.remove();
            if (hitsPlayer(telegraph)) {
                // Rounded half up, so 13.5 becomes 14. A hit is recorded only in the combat log
                // and as floating text.
                int amount = (int) Math.round(telegraph.damage);
                combatLog.recordDamageTaken(amount, telegraph.id, boss == null ? null : boss.name, 0, animationTick);
                addFloatingText(new FloatingText(playerX, playerY - 26, "-" + amount, new Color(255, 110, 110), 45, -0.7));
            }
        }
        for (Particle particle : particles) {
            particle.x += particle.vx;
            particle.y += particle.vy;
            particle.life--;
        }
        // Removed after the loop, since removing from a list inside a for-each would throw
        // ConcurrentModificationException.
        particles.removeIf(particle -> particle.life <= 0);
        for (FloatingText text : floatingTexts) {
            text.y += text.verticalSpeed;
            text.life--;
        }
        floatingTexts.removeIf(text -> text.life <= 0);
    }

    private void tickBoss() {
        // While locked, the boss stays still and keeps its glow, which clears on the first tick
        // after the lock runs out.
        if (boss.movementLockTimer > 0) {
            boss.movementLockTimer--;
        } else {
            boss.chargingEmanation = false;
            double distance = Math.hypot(playerX - boss.x, playerY - boss.y);
            // The boss stops 24 pixels short of touching the player; a 96-pixel boss stops once
            // the centres are 48 + 14 + 24 = 86 apart. This also keeps distance above zero for the
            // division.
            if (distance > boss.size / 2.0 + PLAYER_RADIUS + 24) {
                double stepX = (playerX - boss.x) / distance * BOSS_SPEED;
                double stepY = (playerY - boss.y) / distance * BOSS_SPEED;
                if (!isBlockedWorld(boss.x + stepX, boss.y, boss.size / 2.0)) boss.x += stepX;
                if (!isBlockedWorld(boss.x, boss.y + stepY, boss.size / 2.0)) boss.y += stepY;
            }
        }
        if (boss.chargeSoundTimer > 0) boss.chargeSoundTimer--;
        // The next wait is 115 ticks, or 80 in phase 2, plus whatever lock the planner left. Phase
        // 1 with a 30-tick lock waits 145 ticks.
        if (--bossAttackTimer <= 0) {
            planner.queueBossAttack(this);
            bossAttackTimer = (boss.phase == 2 ? 80 : 115) + boss.movementLockTimer;
        }
        // The && stops evaluation first, so the hazard timer only counts down for Star Reaver.
        if (bossKind == BossKind.STAR_REAVER && --starHazardTimer <= 0) {
            planner.queueStarHazard(this, random.nextBoolean());
            starHazardTimer = boss.phase == 2 ? 100 : 150;
        }
    }

    /** The player's centre against the telegraph's shape, as it is drawn when fully charged. */
    boolean hitsPlayer(BossTelegraph telegraph) {
        double dx = playerX - telegraph.x;
        double dy = playerY - telegraph.y;
        double distance = Math.hypot(dx, dy);
        // along is the player's offset projected onto the telegraph's direction, and across is its
        // distance from that axis. At angle 0, a player 30 to the right and 10 below gives along
        // 30 and across 10.
        double along = dx * Math.cos(telegraph.angle) + dy * Math.sin(telegraph.angle);
        double across = Math.abs(dy * Math.cos(telegraph.angle) - dx * Math.sin(telegraph.angle));
        return switch (telegraph.type) {
            case LINE -> along >= 0 && along <= telegraph.length && across <= telegraph.width / 2.0;
            // A RAY reaches only to the first blocked point along its direction, so walls cut it
            // short.
            case RAY -> along >= 0 && along <= blockedRayLength(telegraph.x, telegraph.y, telegraph.angle, telegraph.length) && across <= telegraph.width / 2.0;
            // A RING leaves its inner 58 percent untouched: radius 210 hits only between 121.8 and
            // 210 pixels.
            case RING -> distance >= telegraph.radius * 0.58 && distance <= telegraph.radius;
            // A TRIANGLE widens from its apex at x, y to half its width at the far end. With width
            // 130 and length 220, along 110 allows across up to 32.5.
            case TRIANGLE -> along >= 0 && along <= telegraph.length && across <= telegraph.width * 0.5 * along / telegraph.length;
            // CIRCLE, SPIN, STAR and any other type use a plain distance check against radius.
            default -> distance <= telegraph.radius;
        };
    }

    /** A swing that hurts the boss when it stands in reach; waits out a short cooldown. */
    void playerAttack() {
        if (boss == null || attackCooldown > 0) return;
        // The cooldown starts even when the swing misses, so holding Space swings at most once
        // every 18 ticks.
        attackCooldown = ATTACK_COOLDOWN;
        if (Math.hypot(boss.x - playerX, boss.y - playerY) > boss.size / 2.0 + ATTACK_REACH) return;
        // Damage grows with level: level 1 deals 14 and level 5 deals 22.
        int amount = 12 + level * 2;
        // Clamped at 0, so the defeat check below sees exactly zero.
        bossShape = Math.max(0, bossShape - amount);
        combatLog.recordDamageDealt(amount, boss.name, animationTick);
        addFloatingText(new FloatingText(boss.x, boss.y - boss.size / 2.0, "-" + amount, Color.WHITE, 40, -0.8));
        // Phase 2 begins at half health or below, so at 260 for a 520-health boss; nothing here
        // sets it back.
        if (bossShape <= boss.maxShape / 2) boss.phase = 2;
        if (bossShape == 0) defeatRuntime.defeat(this);
    }

    @Override
    public Boss boss() {
        return boss;
    }

    @Override
    public double playerX() {
        return playerX;
    }

    @Override
    public double playerY() {
        return playerY;
    }

    @Override
    public double worldWidth() {
        return COLUMNS * TILE;
    }

    @Override
    public double worldHeight() {
        return ROWS * TILE;
    }

    @Override
    public int tileSize() {
        return TILE;
    }

    @Override
    public long animationTick() {
        return animationTick;
    }

    @Override
    public Random random() {
        return random;
    }

    /** True where a circle touches a wall tile or reaches past the world's edge. */
    @Override
    public boolean isBlockedWorld(double x, double y, double radius) {
        // The far edges use >=, so a circle touching the right or bottom edge is blocked. These
        // bounds also keep the row and column indices below inside the arrays.
        if (x - radius < 0 || y - radius < 0 || x + radius >= worldWidth() || y + radius >= worldHeight()) return true;
        for (int row = (int) ((y - radius) / TILE); row <= (int) ((y + radius) / TILE); row++) {
            for (int column = (int) ((x - radius) / TILE); column <= (int) ((x + radius) / TILE); column++) {
                // The point of the tile nearest the centre, clamped into the tile's box; the
                // circle overlaps the tile when that point lies within radius.
                double nearestX = Math.max(column * TILE, Math.min(x, (column + 1) * TILE));
                double nearestY = Math.max(row * TILE, Math.min(y, (row + 1) * TILE));
                // With radius 0, as blockedRayLength uses, this tests a single point; a point
                // inside a wall tile is at distance 0.
                if (walls[row][column] && Math.hypot(x - nearestX, y - nearestY) <= radius) return true;
            }
        }
        return false;
    }

    @Override
    public Color bossTelegraphColor() {
        return bossKind == BossKind.STAR_REAVER ? STAR_COLOR : PRISM_COLOR;
    }

    @Override
    public void addBossTelegraph(BossTelegraph telegraph) {
        telegraphs.add(telegraph);
        telegraphRenderer.prewarm(telegraph);
    }

    @Override
    public void spawnBossParticles(double x, double y, Color color, int count) {
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Each particle flies in a random direction at 0.5 to 3 pixels a tick and lives 30 to
            // 59 ticks.
            double speed = 0.5 + random.nextDouble() * 2.5;
            particles.add(new Particle(x, y, Math.cos(angle) * speed, Math.sin(angle) * speed, color, 30 + random.nextInt(30)));
        }
    }

    /** Plays only once the last sputter's cadence has run out; the planner zeroes it to force one. */
    @Override
    public void playBossChargeSputterSound(int cadence) {
        if (boss != null && boss.chargeSoundTimer > 0) return;
        sound.play("boss charge sputter, cadence " + cadence);
        // With no boss, the sound plays on every call and no cadence is stored.
        if (boss != null) boss.chargeSoundTimer = cadence;
    }

    @Override
    public boolean bossDefeated() {
        return bossDefeated;
    }

    @Override
    public void setBoss(Boss boss) {
        this.boss = boss;
    }

    @Override
    public void setBossDefeated(boolean bossDefeated) {
        this.bossDefeated = bossDefeated;
    }

    @Override
    public void addStoryFlag(StoryFlag flag) {
        storyFlags.add(flag);
    }

    @Override
    public void setPentagonMonstersUnlocked(boolean unlocked) {
        pentagonMonstersUnlocked = unlocked;
    }

    @Override
    public void unlockEchoNexusSavePoint() {
        echoNexusSavePoint = true;
    }

    @Override
    public void unlockAchievement(String id) {
        // TreeSet.add returns false for an id already present, so only the first unlock is logged.
        if (achievements.add(id)) combatLog.recordDev("Achievement unlocked: " + id);
    }

    @Override
    public void addFloatingText(FloatingText text) {
        floatingTexts.add(text);
    }

    @Override
    public void awardExperienceToNextLevel() {
        // Raises the level by exactly one; no experience value is tracked.
        level++;
    }

    @Override
    public void playEnemyDefeatSound(boolean important) {
        sound.play(important ? "enemy defeat, important" : "enemy defeat");
    }

    @Override
    public void dropMapItem(double x, double y, MapItemType type, Rarity rarity, int quantity) {
        // Uses the current map depth as the item level and the type's plain name.
        dropMapItem(x, y, type, rarity, quantity, mapDepth, plainName(type));
    }

    @Override
    public void dropMapItem(double x, double y, MapItemType type, Rarity rarity, int quantity, int level, String name) {
        // A null name falls back to the type's lower-case name, such as swarm modifier.
        String label = plainName(rarity) + " " + (name == null ? plainName(type) : name) + " x" + quantity + " lv " + level;
        drops.add(new Drop(x, y, label));
    }

    private static String plainName(Enum<?> value) {
        // FURY_MODIFIER becomes fury modifier.
        return value.name().toLowerCase().replace('_', ' ');
    }

    @Override
    public MapItemType[] bossModifierDropPool() {
        return MODIFIER_DROPS;
    }

    @Override
    public int level() {
        return level;
    }

    @Override
    public int mapDepth() {
        return mapDepth;
    }

    @Override
    public GearItem createGear(Enemy source, Rarity forcedRarity) {
        // Power is the source level times 3 plus 2 per rarity ordinal: level 4 at ordinal 2 gives
        // 4 * 7 = 28.
        return new GearItem(plainName(forcedRarity) + " blade", source.level, forcedRarity, source.level * (3 + 2 * forcedRarity.ordinal()));
    }

    @Override
    public void dropGearItem(double x, double y, GearItem item) {
        drops.add(new Drop(x, y, item.name + " lv " + item.level + " +" + item.power));
    }

    @Override
    public void setPortalDroppedThisMap(boolean dropped) {
        portalDroppedThisMap = dropped;
    }

    @Override
    public void playGearDropSound() {
        sound.play("gear drop");
    }

    @Override
    public void spawnEventRecipePrism(double x, double y) {
        drops.add(new Drop(x, y, "recipe prism"));
    }

    @Override
    public List<BossTelegraph> bossTelegraphs() {
        // Returns the live list, so changes callers make affect which telegraphs tick.
        return telegraphs;
    }

    @Override
    public void recordBossDefeat(Boss boss) {
        // merge starts a kind at 1 and adds 1 after that; the new total is logged.
        int count = defeatCounts.merge(boss.kind, 1, Integer::sum);
        combatLog.recordDev("Recorded defeat of " + boss.name + " (" + count + ")");
    }

    @Override
    public boolean isWorldVisible(double x, double y, double radius, double camX, double camY) {
        // Tests whether the circle's bounding box overlaps the view rectangle whose top-left is
        // camX, camY.
        return x + radius >= camX && x - radius <= camX + viewWidth && y + radius >= camY && y - radius <= camY + viewHeight;
    }

    /** Steps along the ray to the first blocked point, or the full length when none is. */
    @Override
    public double blockedRayLength(double x, double y, double angle, double maxLength) {
        // Samples every 4 pixels, so the result is a multiple of 4 that can land up to 4 pixels
        // inside the wall. It returns 0 when the start point itself is in a wall.
        for (double distance = 0; distance < maxLength; distance += 4) {
            if (isBlockedWorld(x + Math.cos(angle) * distance, y + Math.sin(angle) * distance, 0)) return distance;
        }
        return maxLength;
    }

    @Override
    public void recordTelegraphDraw() {
        telegraphDrawsThisFrame++;
    }

    @Override
    public void saveGame() {
        // Only progress is written. Positions, health, drops and portalDroppedThisMap are not
        // saved.
        Properties save = new Properties();
        save.setProperty("level", String.valueOf(level));
        save.setProperty("mapDepth", String.valueOf(mapDepth));
        // Flags and achievements are joined with commas; an empty set is stored as no text, which
        // names reads back as an empty list.
        save.setProperty("storyFlags", storyFlags.stream().map(Enum::name).collect(Collectors.joining(",")));
        save.setProperty("achievements", String.join(",", achievements));
        save.setProperty("pentagonMonstersUnlocked", String.valueOf(pentagonMonstersUnlocked));
        save.setProperty("echoNexusSavePoint", String.valueOf(echoNexusSavePoint));
        // One key per kind with a recorded defeat, such as defeats.STAR_REAVER=3.
        defeatCounts.forEach((kind, count) -> save.setProperty("defeats." + kind, String.valueOf(count)));
        // A failed write is only logged to the dev rows, and the game carries on.
        try (OutputStream out = Files.newOutputStream(savePath)) {
            save.store(out, "Boss fight progress");
            combatLog.recordDev("Saved progress to " + savePath);
        } catch (IOException e) {
            combatLog.recordDev("Save failed: " + e.getMessage());
        }
    }

    private void loadGame() {
        // With no file, every default stays.
        if (!Files.exists(savePath)) return;
        Properties save = new Properties();
        try (InputStream in = Files.newInputStream(savePath)) {
            save.load(in);
        } catch (IOException e) {
            combatLog.recordDev("Load failed: " + e.getMessage());
            return;
        }
        // A missing key falls back to 1; a non-numeric value throws NumberFormatException out of
        // the constructor.
        level = Integer.parseInt(save.getProperty("level", "1"));
        mapDepth = Integer.parseInt(save.getProperty("mapDepth", "1"));
        // StoryFlag.valueOf throws for a name that matches no constant.
        for (String flag : names(save, "storyFlags")) storyFlags.add(StoryFlag.valueOf(flag));
        achievements.addAll(names(save, "achievements"));
        // parseBoolean gives false for a missing key.
        pentagonMonstersUnlocked = Boolean.parseBoolean(save.getProperty("pentagonMonstersUnlocked"));
        echoNexusSavePoint = Boolean.parseBoolean(save.getProperty("echoNexusSavePoint"));
        // Only kinds in the enum are looked up; any other defeats key is ignored.
        for (BossKind kind : BossKind.values()) {
            String count = save.getProperty("defeats." + kind);
            if (count != null) defeatCounts.put(kind, Integer.parseInt(count));
        }
        combatLog.recordDev("Loaded progress from " + savePath);
    }

    private static List<String> names(Properties save, String key) {
        String value = save.getProperty(key, "");
        // Splits on commas; a missing or empty value gives an empty list rather than a list
        // holding one empty name.
        return value.isEmpty() ? List.of() : List.of(value.split(","));
    }
}
