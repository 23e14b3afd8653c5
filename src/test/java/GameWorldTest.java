/*
 * Tests the game world with a fixed random seed and a save file in a temporary folder. The tests
 * cover attack choice by the player's distance, telegraph hit tests and timing, a full fight to
 * the boss's defeat with its drops and rewards, and saved progress being loaded by a new world.
 * They drive the world directly by setting the player's position and calling its tick, planner and
 * defeat methods.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GameWorldTest {
    @TempDir
    Path dir;

    private GameWorld world(BossKind kind) {
        // Seed 7 makes attack picks, hazard spots and drop labels repeat on every run.
        return new GameWorld(kind, dir.resolve("save.properties"), new Random(7));
    }

    /** Puts the player straight below the boss, at the given distance. */
    private static void placePlayer(GameWorld world, double distance) {
        world.playerX = world.boss.x;
        world.playerY = world.boss.y + distance;
    }

    private static Set<String> attackIds(GameWorld world, double distance) {
        // The player is moved once, and the lock timer is zeroed before each of the 40 queue
        // calls. Queued ids are gathered as a set, so the test checks which attacks were picked,
        // not how often.
        placePlayer(world, distance);
        for (int i = 0; i < 40; i++) {
            world.boss.movementLockTimer = 0;
            world.planner.queueBossAttack(world);
        }
        return world.telegraphs.stream().map(telegraph -> telegraph.id).collect(Collectors.toSet());
    }

    @Test
    void prismWardenPicksItsAttackByRange() {
        // For the Prism Warden, a distance of 600 gives only lance and fan, 150 adds drop, and 350
        // adds both drop and ring.
        assertEquals(Set.of("prism-lance", "prism-fan"), attackIds(world(BossKind.PRISM_WARDEN), 600));
        assertEquals(Set.of("prism-lance", "prism-fan", "prism-drop"), attackIds(world(BossKind.PRISM_WARDEN), 150));
        assertEquals(Set.of("prism-lance", "prism-fan", "prism-drop", "prism-ring"), attackIds(world(BossKind.PRISM_WARDEN), 350));
    }

    @Test
    void starReaverPicksItsAttackByRange() {
        // The Star Reaver's three ranges give three sets that share no id.
        assertEquals(Set.of("star-spin"), attackIds(world(BossKind.STAR_REAVER), 150));
        assertEquals(Set.of("triangle-slam", "triangle-mine"), attackIds(world(BossKind.STAR_REAVER), 350));
        assertEquals(Set.of("star-burst", "sunbeam"), attackIds(world(BossKind.STAR_REAVER), 600));
    }

    @Test
    void spinLocksTheBossInPlaceWhileItCharges() {
        GameWorld world = world(BossKind.STAR_REAVER);
        placePlayer(world, 150);
        // At distance 150 the only pick is star-spin. After 20 ticks the boss is charging and its
        // y has not moved.
        world.planner.queueBossAttack(world);
        double bossY = world.boss.y;
        for (int i = 0; i < 20; i++) world.tick();
        assertTrue(world.boss.chargingEmanation);
        assertEquals(bossY, world.boss.y);
    }

    @Test
    void starHazardLandsClearAroundThePlayer() {
        GameWorld world = world(BossKind.STAR_REAVER);
        placePlayer(world, 400);
        world.planner.queueStarHazard(world, true);
        BossTelegraph hazard = world.telegraphs.get(0);
        double distance = Math.hypot(hazard.x - world.playerX, hazard.y - world.playerY);
        assertEquals(BossTelegraphType.STAR, hazard.type);
        // With the player 400 away from the boss, the star hazard must land 70 to 250 pixels from
        // the player, on ground that is clear within 34.
        assertTrue(distance >= 70 && distance <= 250, "distance " + distance);
        assertFalse(world.isBlockedWorld(hazard.x, hazard.y, 34));
    }

    private static BossTelegraph telegraph(BossTelegraphType type, double x, double y, double angle) {
        return new BossTelegraph(type, x, y, angle, 40, 200, 80, 2, 14, Color.RED, "test");
    }

    @Test
    void telegraphHitsThePlayerOnlyWhenItsWindupEndsOnThem() {
        GameWorld world = world(BossKind.PRISM_WARDEN);
        // One circle lies 30 pixels from the player and the other 300. After the second tick, only
        // the near one has dealt its 14 damage, and both are gone.
        world.addBossTelegraph(telegraph(BossTelegraphType.CIRCLE, world.playerX + 30, world.playerY, 0));
        world.addBossTelegraph(telegraph(BossTelegraphType.CIRCLE, world.playerX + 300, world.playerY, 0));
        world.tick();
        assertTrue(world.combatLog.damageTakenRows().isEmpty());
        world.tick();
        assertEquals(List.of("14  test from Prism Warden"), world.combatLog.damageTakenRows());
        assertTrue(world.telegraphs.isEmpty());
    }

    @Test
    void shapesHitOnlyWhereTheyAreDrawn() {
        GameWorld world = world(BossKind.PRISM_WARDEN);
        double x = world.playerX;
        double y = world.playerY;
        // A ring centred on the player misses, while one 60 pixels to the side hits.
        assertFalse(world.hitsPlayer(telegraph(BossTelegraphType.RING, x, y, 0)));
        assertTrue(world.hitsPlayer(telegraph(BossTelegraphType.RING, x + 60, y, 0)));
        // The angle atan2(-50, 150) aims this triangle from its position toward the player. The
        // next triangle, pointing straight east from 50 left and 40 below, misses.
        assertTrue(world.hitsPlayer(telegraph(BossTelegraphType.TRIANGLE, x - 150, y + 50, Math.atan2(-50, 150))));
        assertFalse(world.hitsPlayer(telegraph(BossTelegraphType.TRIANGLE, x - 50, y + 40, 0)));
        // A line that starts 150 left and 15 below the player and points east hits.
        assertTrue(world.hitsPlayer(telegraph(BossTelegraphType.LINE, x - 150, y + 15, 0)));
        // A pillar stands between the start and the player: the line passes it, the ray stops there.
        world.playerX = 32 * GameWorld.TILE + 40;
        world.playerY = 7.5 * GameWorld.TILE;
        assertTrue(world.hitsPlayer(telegraph(BossTelegraphType.LINE, world.playerX - 180, world.playerY, 0)));
        assertFalse(world.hitsPlayer(telegraph(BossTelegraphType.RAY, world.playerX - 180, world.playerY, 0)));
    }

    @Test
    void attacksWearTheBossDownToItsDefeatOnce() {
        GameWorld world = world(BossKind.PRISM_WARDEN);
        placePlayer(world, 90);
        Boss boss = world.boss;
        // This "late" telegraph is checked at the end: the defeat must leave no telegraph queued.
        world.addBossTelegraph(new BossTelegraph(BossTelegraphType.CIRCLE, 100, 100, 0, 0, 0, 80, 100_000, 14, Color.RED, "late"));
        while (world.boss != null) {
            // Each round runs 18 ticks and then one attack. The phase must read 2 once the shape
            // is at or below half its maximum, and 1 before that.
            for (int i = 0; i < 18; i++) world.tick();
            world.playerAttack();
            assertEquals(world.bossShape <= boss.maxShape / 2 ? 2 : 1, boss.phase);
        }
        assertTrue(world.bossDefeated);
        assertEquals(0, world.bossShape);
        assertEquals(EnumSet.of(StoryFlag.WARDEN_DEFEATED, StoryFlag.NEXUS_AWAKENED), world.storyFlags);
        assertTrue(world.pentagonMonstersUnlocked);
        assertEquals(2, world.level);
        assertTrue(world.telegraphs.isEmpty());
        assertTrue(Files.exists(dir.resolve("save.properties")));
        List<String> labels = world.drops.stream().map(GameWorld.Drop::label).toList();
        // With seed 7 the drop labels are fixed, apart from the modifier's swarm-or-fury choice.
        assertEquals("rare portal x1 lv 11", labels.get(0));
        assertTrue(labels.get(1).matches("uncommon (swarm|fury) modifier x1 lv 1"), labels.get(1));
        assertEquals("rare blade lv 5 +25", labels.get(2));
        assertFalse(world.combatLog.damageDealtRows().isEmpty());
        // A second defeat, first with the boss gone and then with it restored, adds no drops and
        // no level.
        world.defeatRuntime.defeat(world);
        world.setBoss(boss);
        world.defeatRuntime.defeat(world);
        assertEquals(labels.size(), world.drops.size());
        assertEquals(2, world.level);
    }

    @Test
    void savedProgressIsReadBackByTheNextWorld() {
        GameWorld world = world(BossKind.STAR_REAVER);
        world.addStoryFlag(StoryFlag.STAR_REAVER_DEFEATED);
        world.unlockAchievement("starReaver");
        // Progress is saved explicitly. A fresh world on the same file reads back the level,
        // flags, achievements and defeat counts, while pentagon monsters stay locked.
        world.recordBossDefeat(world.boss);
        world.awardExperienceToNextLevel();
        world.saveGame();
        GameWorld next = world(BossKind.PRISM_WARDEN);
        assertEquals(2, next.level);
        assertEquals(EnumSet.of(StoryFlag.STAR_REAVER_DEFEATED), next.storyFlags);
        assertEquals(Set.of("starReaver"), next.achievements);
        assertEquals(1, next.defeatCounts.get(BossKind.STAR_REAVER));
        assertFalse(next.pentagonMonstersUnlocked);
    }
}
