/*
 * Chooses and queues boss attack warnings from the player's distance, the boss phase and random
 * rolls, reading world state and sending effects through the Source callbacks. queueBossAttack
 * sends a Star Reaver to its own distance-banded patterns; any other boss gets one of four attack
 * codes. Each pattern looks up tuning in BossActionBalanceConfig by boss kind and choreography,
 * builds telegraphs through bossTelegraph (which scales damage by phase) and may raise the boss's
 * movementLockTimer and charge flags. queueStarHazard separately drops one random hazard near the
 * player or the boss.
 */
import java.awt.Color;
import java.util.Random;

final class BossAttackPlanner {
    /**
     * Gives the planner read access to boss, player, world and RNG state, and sinks for
     * telegraphs, particles and sound; the planner keeps no state of its own.
     */
    interface Source {
        Boss boss();

        double playerX();

        double playerY();

        double worldWidth();

        double worldHeight();

        int tileSize();

        long animationTick();

        Random random();

        boolean isBlockedWorld(double x, double y, double radius);

        Color bossTelegraphColor();

        void addBossTelegraph(BossTelegraph telegraph);

        void spawnBossParticles(double x, double y, Color color, int count);

        void playBossChargeSputterSound(int cadence);
    }

    /**
     * Does nothing without a boss. The angle from atan2 is in radians and points from the boss
     * toward the player. Every branch after it spawns 18 particles and plays the sputter sound
     * with cadence 36.
     */
    void queueBossAttack(Source source) {
        Boss boss = source.boss();
        if (boss == null) return;
        if (boss.kind == BossKind.STAR_REAVER) {
            queueStarBossAttack(source);
            return;
        }
        double aim = Math.atan2(source.playerY() - boss.y, source.playerX() - boss.x);
        double distance = Math.hypot(source.playerX() - boss.x, source.playerY() - boss.y);
        Color telegraphColor = source.bossTelegraphColor();
        // Codes: 0 is a line aimed at the player, 1 a circle on the player's position, 2 a ring
        // around the boss, 3 a fan of aimed lines.
        int attack = choosePrismWardenAttack(boss, source.random(), distance);
        if (attack == 0) {
            source.addBossTelegraph(bossTelegraph(source, BossActionBalanceConfig.action(boss.kind, BossActionBalanceConfig.Choreography.AIMED_LINE), boss.x, boss.y, aim));
        } else if (attack == 1) {
            source.addBossTelegraph(bossTelegraph(source, BossActionBalanceConfig.action(boss.kind, BossActionBalanceConfig.Choreography.PLAYER_CIRCLE), source.playerX(), source.playerY(), 0));
        } else if (attack == 2) {
            BossActionBalanceConfig.ActionTuning action = BossActionBalanceConfig.action(boss.kind, BossActionBalanceConfig.Choreography.SELF_RING);
            int windup = action.windup(boss.phase);
            source.addBossTelegraph(bossTelegraph(source, action, boss.x, boss.y, 0));
            // Math.max keeps any longer lock already running; the lock lasts through the windup
            // plus the tuned bonus.
            boss.movementLockTimer = Math.max(boss.movementLockTimer, windup + action.movementLockBonus);
            boss.chargeSoundTimer = 0;
            boss.chargingEmanation = true;
        } else {
            BossActionBalanceConfig.ActionTuning action = BossActionBalanceConfig.action(boss.kind, BossActionBalanceConfig.Choreography.AIMED_FAN);
            int count = action.count(boss.phase);
            for (int i = 0; i < count; i++) {
                // Centres the fan on the aim angle: with count 3 the offsets are -1, 0 and +1
                // times angleStep.
                double offset = (i - (count - 1) / 2.0) * action.angleStep;
                source.addBossTelegraph(bossTelegraph(source, action, boss.x, boss.y, aim + offset));
            }
        }
        source.spawnBossParticles(boss.x, boss.y, telegraphColor, 18);
        source.playBossChargeSputterSound(36);
    }

    /**
     * Uses the action's windup for the current phase as the delay, with phase 1 when there is no
     * boss.
     */
    BossTelegraph bossTelegraph(Source source, BossActionBalanceConfig.ActionTuning action, double x, double y, double angle) {
        Boss boss = source.boss();
        return bossTelegraph(source, action, x, y, angle, action.windup(boss == null ? 1 : boss.phase));
    }

    BossTelegraph bossTelegraph(Source source, BossActionBalanceConfig.ActionTuning action, double x, double y, double angle, int delay) {
        Boss boss = source.boss();
        int phase = boss == null ? 1 : boss.phase;
        // Without a boss the damage is 0 whatever the multiplier.
        double bossDamage = (boss == null ? 0 : boss.damage) * action.damageMultiplier(phase);
        return new BossTelegraph(action.type, x, y, angle, action.width(phase), action.length(phase), action.radius(phase), delay, bossDamage, source.bossTelegraphColor(), action.id);
    }

    /**
     * Returns at once without a boss; starHazardPoint reads boss fields and must not be reached
     * when it is null.
     */
    void queueStarHazard(Source source, boolean aroundPlayer) {
        Boss boss = source.boss();
        if (boss == null) return;
        BossActionBalanceConfig.ActionTuning action = BossActionBalanceConfig.action(boss.kind, BossActionBalanceConfig.Choreography.RANDOM_HAZARD);
        double[] point = starHazardPoint(source, aroundPlayer);
        source.addBossTelegraph(bossTelegraph(source, action, point[0], point[1], source.random().nextDouble() * Math.PI * 2));
    }

    private int choosePrismWardenAttack(Boss boss, Random rng, double distance) {
        boolean phase2 = boss.phase == 2;
        if (distance < (phase2 ? 210 : 245)) return rng.nextDouble() < (phase2 ? 0.42 : 0.58) ? 1 : (rng.nextBoolean() ? 0 : 3);
        if (distance > (phase2 ? 470 : 520)) return rng.nextDouble() < 0.64 ? 0 : 3;
        double roll = rng.nextDouble();
        if (roll < (phase2 ? 0.32 : 0.22)) return 2;
        if (roll < 0.58) return 0;
        return rng.nextBoolean() ? 1 : 3;
    }

    /**
     * Close range picks the spin, over 430 a sunbeam sweep or ray burst, over 255 mostly a
     * minefield, otherwise mostly a slam. In phase 2 the close limit is 285, so the whole 255 to
     * 285 band goes to the spin and the middle band starts at 285.
     */
    private void queueStarBossAttack(Source source) {
        Boss boss = source.boss();
        if (boss == null) return;
        Color telegraphColor = source.bossTelegraphColor();
        double aim = Math.atan2(source.playerY() - boss.y, source.playerX() - boss.x);
        double distance = Math.hypot(source.playerX() - boss.x, source.playerY() - boss.y);
        if (distance < (boss.phase == 2 ? 285 : 245)) {
            queueStarSpinAttack(source, telegraphColor);
        } else if (distance > 430) {
            if (source.random().nextDouble() < (boss.phase == 2 ? 0.56 : 0.42)) queueStarSunbeamSweep(source, aim, telegraphColor);
            else queueStarRayBurst(source, aim, telegraphColor);
        } else if (distance > 255) {
            if (source.random().nextDouble() < (boss.phase == 2 ? 0.55 : 0.45)) queueStarTriangleMinefield(source, aim, telegraphColor);
            else queueStarTriangleSlam(source, aim, telegraphColor);
        } else {
            if (source.random().nextDouble() < 0.62) queueStarTriangleSlam(source, aim, telegraphColor);
            else queueStarTriangleMinefield(source, aim, telegraphColor);
        }
    }

    private void queueStarRayBurst(Source source, double aim, Color telegraphColor) {
        Boss boss = source.boss();
        BossActionBalanceConfig.ActionTuning action = BossActionBalanceConfig.action(boss.kind, BossActionBalanceConfig.Choreography.RADIAL_BURST);
        int rays = action.count(boss.phase);
        // In phase 2 the burst is turned by 0.004 radians per animation tick, so its spokes shift
        // over time; phase 1 keeps one spoke on the aim.
        double turn = boss.phase == 2 ? source.animationTick() * 0.004 : 0;
        int delay = action.windup(boss.phase);
        for (int i = 0; i < rays; i++) {
            // Spokes are spaced evenly round the circle: 8 rays sit 45 degrees apart, and all
            // share one delay.
            source.addBossTelegraph(bossTelegraph(source, action, boss.x, boss.y, aim + turn + i * Math.PI * 2 / rays, delay));
        }
        boss.movementLockTimer = Math.max(boss.movementLockTimer, delay + action.movementLockBonus);
        boss.chargingEmanation = true;
        boss.chargeSoundTimer = 0;
        source.spawnBossParticles(boss.x, boss.y, telegraphColor, action.particleCount);
        source.playBossChargeSputterSound(action.soundUrgency);
    }

    private void queueStarSunbeamSweep(Source source, double aim, Color telegraphColor) {
        Boss boss = source.boss();
        BossActionBalanceConfig.ActionTuning action = BossActionBalanceConfig.action(boss.kind, BossActionBalanceConfig.Choreography.AIMED_SWEEP);
        int beams = action.count(boss.phase);
        int delay = action.windup(boss.phase);
        double sweep = action.sweepWidth(boss.phase);
        double start = aim - sweep / 2.0;
        // Spreads the beams evenly over the sweep; a single beam gets step 0, which avoids
        // dividing by zero. For a sweep of 1.2 and 5 beams the step is 0.3, giving angles from aim
        // - 0.6 to aim + 0.6.
        double step = beams == 1 ? 0 : sweep / (beams - 1);
        for (int i = 0; i < beams; i++) {
            double angle = start + i * step;
            // Each beam warns one delayStep later than the one before, so the sweep fires in order
            // across the arc.
            int warning = delay + i * action.delayStep(boss.phase);
            source.addBossTelegraph(bossTelegraph(source, action, boss.x, boss.y, angle, warning));
        }
        // The lock covers beams times delayStep, which is past the last beam's warning, plus the
        // bonus.
        boss.movementLockTimer = Math.max(boss.movementLockTimer, delay + beams * action.delayStep(boss.phase) + action.movementLockBonus);
        boss.chargingEmanation = true;
        boss.chargeSoundTimer = 0;
        source.spawnBossParticles(boss.x, boss.y, telegraphColor, action.particleCount);
        source.playBossChargeSputterSound(action.soundUrgency);
    }

    private void queueStarSpinAttack(Source source, Color telegraphColor) {
        Boss boss = source.boss();
        BossActionBalanceConfig.ActionTuning action = BossActionBalanceConfig.action(boss.kind, BossActionBalanceConfig.Choreography.SELF_SPIN);
        int delay = action.windup(boss.phase);
        // The spin starts at a random angle and takes the five-argument overload, so its delay
        // equals the windup computed above.
        source.addBossTelegraph(bossTelegraph(source, action, boss.x, boss.y, source.random().nextDouble() * Math.PI * 2));
        boss.movementLockTimer = Math.max(boss.movementLockTimer, delay + action.movementLockBonus);
        boss.chargingEmanation = true;
        boss.chargeSoundTimer = 0;
        source.spawnBossParticles(boss.x, boss.y, telegraphColor, action.particleCount);
        source.playBossChargeSputterSound(action.soundUrgency);
    }

    private void queueStarTriangleSlam(Source source, double aim, Color telegraphColor) {
        Boss boss = source.boss();
        BossActionBalanceConfig.ActionTuning action = BossActionBalanceConfig.action(boss.kind, BossActionBalanceConfig.Choreography.ARC_SLAM);
        int triangles = action.count(boss.phase);
        int delay = action.windup(boss.phase);
        double ring = action.ring(boss.phase);
        int step = action.delayStep(boss.phase);
        for (int i = 0; i < triangles; i++) {
            // Offsets run from -triangles/2 steps upward: 4 triangles get -2, -1, 0 and +1 times
            // angleStep.
            double angle = aim + (i - triangles / 2.0) * action.angleStep;
            double x = boss.x + Math.cos(angle) * ring;
            double y = boss.y + Math.sin(angle) * ring;
            // When the spot on the ring is blocked, the triangle moves along the same angle to
            // ring times the fallback multiplier; that second spot is not checked again.
            if (source.isBlockedWorld(x, y, action.blockedPlacementRadius)) {
                x = boss.x + Math.cos(angle) * (ring * action.fallbackDistanceMultiplier);
                y = boss.y + Math.sin(angle) * (ring * action.fallbackDistanceMultiplier);
            }
            source.addBossTelegraph(bossTelegraph(source, action, x, y, angle, delay + i * step));
        }
        // The lock lasts through the staggered delays of all triangles plus the bonus.
        boss.movementLockTimer = Math.max(boss.movementLockTimer, delay + triangles * step + action.movementLockBonus);
        source.spawnBossParticles(boss.x, boss.y, telegraphColor, action.particleCount);
        source.playBossChargeSputterSound(action.soundUrgency);
    }

    private void queueStarTriangleMinefield(Source source, double aim, Color telegraphColor) {
        Boss boss = source.boss();
        BossActionBalanceConfig.ActionTuning action = BossActionBalanceConfig.action(boss.kind, BossActionBalanceConfig.Choreography.LANE_MINEFIELD);
        int triangles = action.count(boss.phase);
        int delay = action.windup(boss.phase);
        double ring = action.ring(boss.phase);
        for (int i = 0; i < triangles; i++) {
            // Even-indexed mines lean to one side of the aim and odd ones to the other, each with
            // random jitter of up to half randomAngleJitter either way.
            double laneBias = (i % 2 == 0 ? -action.laneOffset : action.laneOffset) + (source.random().nextDouble() - 0.5) * action.randomAngleJitter;
            double angle = aim + laneBias + (i - triangles / 2.0) * action.angleStep;
            // i % 3 cycles the distance through ring - distanceStep, ring and ring + distanceStep,
            // then adds up to distanceJitter.
            double dist = ring + (i % 3 - 1) * action.distanceStep + source.random().nextDouble() * action.distanceJitter;
            double x = boss.x + Math.cos(angle) * dist;
            double y = boss.y + Math.sin(angle) * dist;
            if (source.isBlockedWorld(x, y, action.blockedPlacementRadius)) {
                // A blocked mine is moved to a point stepped back from the player in the direction
                // opposite its angle, at the base range plus a random extra.
                x = source.playerX() + Math.cos(angle + Math.PI) * (action.fallbackBaseRange + source.random().nextDouble() * action.fallbackRandomRange);
                y = source.playerY() + Math.sin(angle + Math.PI) * (action.fallbackBaseRange + source.random().nextDouble() * action.fallbackRandomRange);
            }
            // The telegraph faces back along the angle, and delays cycle by i % 3 through windup,
            // windup + one delayStep and windup + two.
            source.addBossTelegraph(bossTelegraph(source, action, x, y, angle + Math.PI, delay + i % 3 * action.delayStep(boss.phase)));
        }
        // Unlike the slam, the lock here covers only the windup and bonus, not the staggered
        // delays.
        boss.movementLockTimer = Math.max(boss.movementLockTimer, delay + action.movementLockBonus);
        source.spawnBossParticles(boss.x, boss.y, telegraphColor, action.particleCount);
        source.playBossChargeSputterSound(action.soundUrgency);
    }

    /**
     * Tries 14 random points in a ring round the anchor (70 to 250 from the player, or 170 to 520
     * from the boss) and returns the first that is unblocked at radius 34 and farther than 0.55
     * times boss.size from the boss. If all fail it returns the anchor itself, clamped.
     */
    private double[] starHazardPoint(Source source, boolean aroundPlayer) {
        Boss boss = source.boss();
        double anchorX = aroundPlayer ? source.playerX() : boss.x;
        double anchorY = aroundPlayer ? source.playerY() : boss.y;
        double minRadius = aroundPlayer ? 70 : 170;
        double maxRadius = aroundPlayer ? 250 : 520;
        for (int i = 0; i < 14; i++) {
            double angle = source.random().nextDouble() * Math.PI * 2;
            double radius = minRadius + source.random().nextDouble() * (maxRadius - minRadius);
            // Keeps points two tiles inside the world: with tileSize 32, x stays between 64 and
            // worldWidth - 64.
            double x = clamp(anchorX + Math.cos(angle) * radius, source.tileSize() * 2, source.worldWidth() - source.tileSize() * 2);
            double y = clamp(anchorY + Math.sin(angle) * radius, source.tileSize() * 2, source.worldHeight() - source.tileSize() * 2);
            if (!source.isBlockedWorld(x, y, 34) && Math.hypot(x - boss.x, y - boss.y) > boss.size * 0.55) {
                return new double[] { x, y };
            }
        }
        return new double[] { clamp(anchorX, source.tileSize() * 2, source.worldWidth() - source.tileSize() * 2), clamp(anchorY, source.tileSize() * 2, source.worldHeight() - source.tileSize() * 2) };
    }

    /**
     * If min exceeds max the result is min.
     */
    private double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
