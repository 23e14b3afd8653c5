/*
 * Handles a boss's death once: it records the defeat, clears the boss, marks it defeated, applies
 * story progress by boss kind, shows effects, awards experience, drops loot, saves and clears
 * pending telegraphs. The boss is cleared and the defeated flag set before anything else, so a
 * repeat call returns at the guard.
 */
import java.awt.Color;
import java.util.List;
import java.util.Random;

final class BossDefeatRuntime {
    interface Source {
        Boss boss();

        boolean bossDefeated();

        void setBoss(Boss boss);

        void setBossDefeated(boolean bossDefeated);

        void addStoryFlag(StoryFlag flag);

        void setPentagonMonstersUnlocked(boolean unlocked);

        void unlockEchoNexusSavePoint();

        void unlockAchievement(String id);

        void spawnBossParticles(double x, double y, Color color, int amount);

        void addFloatingText(FloatingText text);

        void awardExperienceToNextLevel();

        void playEnemyDefeatSound(boolean important);

        void dropMapItem(double x, double y, MapItemType type, Rarity rarity, int quantity);

        void dropMapItem(double x, double y, MapItemType type, Rarity rarity, int quantity, int level, String name);

        MapItemType[] bossModifierDropPool();

        Random random();

        int level();

        int mapDepth();

        GearItem createGear(Enemy source, Rarity forcedRarity);

        void dropGearItem(double x, double y, GearItem item);

        void setPortalDroppedThisMap(boolean dropped);

        void playGearDropSound();

        void spawnEventRecipePrism(double x, double y);

        void saveGame();

        List<BossTelegraph> bossTelegraphs();

        void recordBossDefeat(Boss boss);
    }

    void defeat(Source source) {
        // Returns when there is no boss or it is already marked defeated, which stops loot and
        // rewards from being given twice.
        if (source.boss() == null || source.bossDefeated()) return;
        Boss defeated = source.boss();
        // Records the defeat while the boss is still set on the source, before it is cleared.
        source.recordBossDefeat(defeated);
        source.setBoss(null);
        source.setBossDefeated(true);
        if (defeated.kind == BossKind.PRISM_WARDEN) {
            source.addStoryFlag(StoryFlag.WARDEN_DEFEATED);
            source.addStoryFlag(StoryFlag.NEXUS_AWAKENED);
            source.setPentagonMonstersUnlocked(true);
            source.unlockEchoNexusSavePoint();
        } else if (defeated.kind == BossKind.STAR_REAVER) {
            source.addStoryFlag(StoryFlag.STAR_REAVER_DEFEATED);
            source.unlockAchievement("starReaver");
        }
        source.spawnBossParticles(defeated.x, defeated.y, new Color(247, 205, 92), 90);
        source.addFloatingText(new FloatingText(defeated.x, defeated.y - 88, defeated.name + " defeated", new Color(247, 205, 92), 120, -0.35));
        if (defeated.kind == BossKind.PRISM_WARDEN) {
            source.addFloatingText(new FloatingText(defeated.x, defeated.y - 116, "Pentagon enemies unlocked", new Color(184, 142, 255), 130, -0.30));
        }
        // Experience goes to the next level whatever the boss kind.
        source.awardExperienceToNextLevel();
        source.playEnemyDefeatSound(true);
        dropLoot(source, defeated);
        if (defeated.kind == BossKind.STAR_REAVER) {
            source.spawnEventRecipePrism(defeated.x + 76, defeated.y + 72);
        }
        // Saves after the loot is dropped and the flags are set, then clears the telegraph list so
        // no queued attack of the dead boss stays pending.
        source.saveGame();
        source.bossTelegraphs().clear();
    }

    /**
     * Places a rare portal to the lower left, a random uncommon modifier to the lower right, one
     * rare gear piece above and, 45% of the time, an uncommon piece to the upper right.
     */
    private void dropLoot(Source source, Boss defeated) {
        double x = defeated.x;
        double y = defeated.y;
        if (defeated.kind == BossKind.PRISM_WARDEN) {
            // Only the Prism Warden's portal passes level 11 and a null name through the longer
            // overload.
            source.dropMapItem(x - 34, y + 26, MapItemType.PORTAL, Rarity.RARE, 1, 11, null);
        } else {
            source.dropMapItem(x - 34, y + 26, MapItemType.PORTAL, Rarity.RARE, 1);
        }
        MapItemType[] modifierDrops = source.bossModifierDropPool();
        // Picks one entry uniformly; Random.nextInt throws IllegalArgumentException if the pool is
        // empty.
        MapItemType bossDrop = modifierDrops[source.random().nextInt(modifierDrops.length)];
        source.dropMapItem(x + 34, y + 28, bossDrop, Rarity.UNCOMMON, 1);
        // Builds an Enemy from the boss's stats only as the source for createGear; its level is
        // max(level, mapDepth + 4), so player level 7 on depth 5 gives 9.
        Enemy bossLootSource = new Enemy(x, y, defeated.size, 1, defeated.maxShape, defeated.damage, Math.max(source.level(), source.mapDepth() + 4), 0, ShapeChoice.CIRCLE, Affinity.HYBRID, true, 1);
        GearItem reward = source.createGear(bossLootSource, Rarity.RARE);
        source.dropGearItem(x, y - 34, reward);
        if (source.random().nextDouble() < 0.45) source.dropGearItem(x + 54, y - 12, source.createGear(bossLootSource, Rarity.UNCOMMON));
        // Marks that a portal has dropped on this map, since one was always placed above.
        source.setPortalDroppedThisMap(true);
        source.playGearDropSound();
    }
}
