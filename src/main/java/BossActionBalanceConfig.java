/*
 * Holds a fixed table, filled once in the static block, that maps a boss kind and a choreography
 * to an ActionTuning, and action looks an entry up by both keys. Each tuning is built by chaining
 * setters onto a constructor that takes an id and a telegraph type. Per-phase values are
 * two-element arrays that keep their defaults when a setter is not called. The getters pick slot 0
 * or 1 from the phase passed in.
 */
import java.util.EnumMap;
import java.util.Map;

/**
 * Balance of every boss action the planner queues: its shape, its phase 1 and phase 2 numbers and
 * the plain numbers that both phases share. Windups and delays are ticks, at 60 a second.
 */
final class BossActionBalanceConfig {
    /**
     * Prism Warden is given the first four of these in the table and Star Reaver the other six.
     */
    enum Choreography {
        AIMED_LINE, PLAYER_CIRCLE, SELF_RING, AIMED_FAN,
        RADIAL_BURST, AIMED_SWEEP, SELF_SPIN, ARC_SLAM, LANE_MINEFIELD, RANDOM_HAZARD
    }

    /**
     * Outer map keyed by boss kind, inner by choreography. It is written only through put, which
     * only the static block calls.
     */
    private static final Map<BossKind, Map<Choreography, ActionTuning>> ACTIONS = new EnumMap<>(BossKind.class);

    static {
        // Prism Warden's actions. Phase 2 shortens every windup and raises damage; for example,
        // the lance charges 48 ticks (0.8 s) in phase 1 and 38 in phase 2.
        put(BossKind.PRISM_WARDEN, Choreography.AIMED_LINE, new ActionTuning("prism-lance", BossTelegraphType.LINE)
            .windup(48, 38).damageMultiplier(1.0, 1.15).width(36, 42).length(640, 720));
        put(BossKind.PRISM_WARDEN, Choreography.PLAYER_CIRCLE, new ActionTuning("prism-drop", BossTelegraphType.CIRCLE)
            .windup(54, 44).damageMultiplier(0.9, 1.0).radius(78, 92));
        put(BossKind.PRISM_WARDEN, Choreography.SELF_RING, new ActionTuning("prism-ring", BossTelegraphType.RING)
            .windup(60, 48).damageMultiplier(1.1, 1.25).radius(210, 240).movementLockBonus(18));
        // The fan is the only Prism Warden action that sets angleStep, a single value both phases
        // share, while its count goes from 3 to 4.
        put(BossKind.PRISM_WARDEN, Choreography.AIMED_FAN, new ActionTuning("prism-fan", BossTelegraphType.LINE)
            .windup(50, 40).count(3, 4).damageMultiplier(0.8, 0.9).width(28, 30).length(520, 580).angleStep(0.24));

        // Star Reaver's first five actions also set the shared movement lock bonus, particle count
        // and sound cadence. Among Prism Warden's actions only the ring sets any of these, and it
        // sets only the lock bonus.
        put(BossKind.STAR_REAVER, Choreography.RADIAL_BURST, new ActionTuning("star-burst", BossTelegraphType.RAY)
            .windup(56, 46).count(8, 10).damageMultiplier(1.0, 1.1).width(30, 34).length(560, 640)
            .movementLockBonus(12).particleCount(26).soundUrgency(30));
        put(BossKind.STAR_REAVER, Choreography.AIMED_SWEEP, new ActionTuning("sunbeam", BossTelegraphType.RAY)
            .windup(48, 40).count(5, 7).damageMultiplier(0.9, 1.0).width(34, 34).length(700, 760)
            .sweepWidth(1.1, 1.5).delayStep(10, 8).movementLockBonus(10).particleCount(22).soundUrgency(32));
        put(BossKind.STAR_REAVER, Choreography.SELF_SPIN, new ActionTuning("star-spin", BossTelegraphType.SPIN)
            .windup(46, 38).damageMultiplier(1.2, 1.3).radius(170, 200)
            .movementLockBonus(16).particleCount(30).soundUrgency(26));
        // The slam is the only action that sets fallbackDistanceMultiplier. It shares
        // blockedPlacementRadius with the minefield below.
        put(BossKind.STAR_REAVER, Choreography.ARC_SLAM, new ActionTuning("triangle-slam", BossTelegraphType.TRIANGLE)
            .windup(44, 36).count(3, 4).damageMultiplier(1.1, 1.2).width(130, 140).length(220, 240)
            .ring(120, 130).delayStep(8, 6).angleStep(0.42).blockedPlacementRadius(40).fallbackDistanceMultiplier(0.5)
            .movementLockBonus(12).particleCount(20).soundUrgency(34));
        // The minefield alone sets lane offset, angle jitter, distance step and jitter, and both
        // fallback ranges. Its ring grows from 260 to 280 in phase 2.
        put(BossKind.STAR_REAVER, Choreography.LANE_MINEFIELD, new ActionTuning("triangle-mine", BossTelegraphType.TRIANGLE)
            .windup(52, 44).count(6, 8).damageMultiplier(0.8, 0.9).width(100, 100).length(130, 130)
            .ring(260, 280).delayStep(14, 12).angleStep(0.12).laneOffset(0.35).randomAngleJitter(0.2)
            .distanceStep(70).distanceJitter(50).blockedPlacementRadius(36).fallbackBaseRange(110).fallbackRandomRange(90)
            .movementLockBonus(10).particleCount(18).soundUrgency(28));
        // The hazard sets only windup, damage and radius. Its windup of 70 ticks, or 56 in phase
        // 2, is the longest in the table.
        put(BossKind.STAR_REAVER, Choreography.RANDOM_HAZARD, new ActionTuning("star-hazard", BossTelegraphType.STAR)
            .windup(70, 56).damageMultiplier(0.8, 0.9).radius(56, 64));
    }

    /**
     * Never instantiated; all access is static.
     */
    private BossActionBalanceConfig() {}

    /**
     * A kind with no entries makes the inner get run on null and throw NullPointerException. A
     * listed kind with an unlisted choreography returns null.
     */
    static ActionTuning action(BossKind kind, Choreography choreography) {
        return ACTIONS.get(kind).get(choreography);
    }

    private static void put(BossKind kind, Choreography choreography, ActionTuning tuning) {
        // computeIfAbsent creates a kind's inner map on its first put. A second put for the same
        // pair replaces the earlier tuning.
        ACTIONS.computeIfAbsent(kind, k -> new EnumMap<>(Choreography.class)).put(choreography, tuning);
    }

    /** Each per-phase value is read with the boss phase: phase 2 takes the second number. */
    static final class ActionTuning {
        final String id;
        final BossTelegraphType type;
        /**
         * These defaults stand when a setter is not called: a 60-tick windup, a count of 1, full
         * damage and zero sizes.
         */
        private int[] windup = { 60, 60 };
        private int[] count = { 1, 1 };
        private double[] damageMultiplier = { 1, 1 };
        private int[] width = { 0, 0 };
        private int[] length = { 0, 0 };
        private int[] radius = { 0, 0 };
        private double[] sweepWidth = { 0, 0 };
        private int[] delayStep = { 0, 0 };
        private double[] ring = { 0, 0 };
        /**
         * The fields from here on hold one value for both phases, are read directly, and stay 0
         * unless a setter sets them.
         */
        int movementLockBonus;
        double angleStep;
        int particleCount;
        int soundUrgency;
        double blockedPlacementRadius;
        double fallbackDistanceMultiplier;
        double laneOffset;
        double randomAngleJitter;
        double distanceStep;
        double distanceJitter;
        double fallbackBaseRange;
        double fallbackRandomRange;

        ActionTuning(String id, BossTelegraphType type) {
            this.id = id;
            this.type = type;
        }

        /**
         * Every per-phase getter goes through index, so a phase outside 1 and 2 still reads the
         * phase-1 value.
         */
        int windup(int phase) { return windup[index(phase)]; }
        int count(int phase) { return count[index(phase)]; }
        double damageMultiplier(int phase) { return damageMultiplier[index(phase)]; }
        int width(int phase) { return width[index(phase)]; }
        int length(int phase) { return length[index(phase)]; }
        int radius(int phase) { return radius[index(phase)]; }
        double sweepWidth(int phase) { return sweepWidth[index(phase)]; }
        int delayStep(int phase) { return delayStep[index(phase)]; }
        double ring(int phase) { return ring[index(phase)]; }

        /**
         * Only exactly 2 selects slot 1. Phase 1 gives 0, and so would 0 or 5.
         */
        private static int index(int phase) {
            return phase == 2 ? 1 : 0;
        }

        /**
         * Each setter stores both phases and returns this so the static block can chain calls.
         * Being private, they can be called only from code inside BossActionBalanceConfig.
         */
        private ActionTuning windup(int phase1, int phase2) { windup = new int[] { phase1, phase2 }; return this; }
        private ActionTuning count(int phase1, int phase2) { count = new int[] { phase1, phase2 }; return this; }
        private ActionTuning damageMultiplier(double phase1, double phase2) { damageMultiplier = new double[] { phase1, phase2 }; return this; }
        private ActionTuning width(int phase1, int phase2) { width = new int[] { phase1, phase2 }; return this; }
        private ActionTuning length(int phase1, int phase2) { length = new int[] { phase1, phase2 }; return this; }
        private ActionTuning radius(int phase1, int phase2) { radius = new int[] { phase1, phase2 }; return this; }
        private ActionTuning sweepWidth(double phase1, double phase2) { sweepWidth = new double[] { phase1, phase2 }; return this; }
        private ActionTuning delayStep(int phase1, int phase2) { delayStep = new int[] { phase1, phase2 }; return this; }
        private ActionTuning ring(double phase1, double phase2) { ring = new double[] { phase1, phase2 }; return this; }
        private ActionTuning movementLockBonus(int ticks) { movementLockBonus = ticks; return this; }
        private ActionTuning angleStep(double radians) { angleStep = radians; return this; }
        private ActionTuning particleCount(int particles) { particleCount = particles; return this; }
        private ActionTuning soundUrgency(int cadence) { soundUrgency = cadence; return this; }
        private ActionTuning blockedPlacementRadius(double pixels) { blockedPlacementRadius = pixels; return this; }
        private ActionTuning fallbackDistanceMultiplier(double multiplier) { fallbackDistanceMultiplier = multiplier; return this; }
        private ActionTuning laneOffset(double radians) { laneOffset = radians; return this; }
        private ActionTuning randomAngleJitter(double radians) { randomAngleJitter = radians; return this; }
        private ActionTuning distanceStep(double pixels) { distanceStep = pixels; return this; }
        private ActionTuning distanceJitter(double pixels) { distanceJitter = pixels; return this; }
        private ActionTuning fallbackBaseRange(double pixels) { fallbackBaseRange = pixels; return this; }
        private ActionTuning fallbackRandomRange(double pixels) { fallbackRandomRange = pixels; return this; }
    }
}
