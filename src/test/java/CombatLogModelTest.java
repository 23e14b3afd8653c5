/*
 * Tests how the combat log turns recorded damage and effects into text rows, and how it picks the
 * active tab.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import org.junit.jupiter.api.Test;

class CombatLogModelTest {
    @Test
    void hitsWithinTheTickWindowMergeIntoOneRow() {
        CombatLogModel log = new CombatLogModel();
        // Warden hits at ticks 10 and 14 merge into 12 x2, even with the Pillar row between them.
        // The Warden hit at tick 19 starts a new row.
        log.recordDamageDealt(5, "Warden", 10);
        log.recordDamageDealt(9, "Pillar", 11);
        log.recordDamageDealt(7, "Warden", 14);
        log.recordDamageDealt(3, "Warden", 19);
        // A fourth argument of 20 shows as a -20% suffix, while 0 adds no suffix.
        log.recordDamageTaken(4, "prism-lance", "Warden", 20, 30);
        log.recordDamageTaken(4, "prism-lance", "Warden", 0, 31);
        assertEquals(List.of("12  Warden x2", "9  Pillar", "3  Warden"), log.damageDealtRows());
        assertEquals(List.of("4  prism-lance from Warden -20%", "4  prism-lance from Warden"), log.damageTakenRows());
    }

    @Test
    void damageRowsKeepOnlyTheNewestForty() {
        CombatLogModel log = new CombatLogModel();
        // These 45 hits, ten ticks apart, stay on separate rows, so the five oldest (1 to 5) are
        // dropped.
        for (int i = 1; i <= 45; i++) log.recordDamageDealt(i, "Warden", i * 10L);
        List<String> rows = log.damageDealtRows();
        assertEquals(40, rows.size());
        assertEquals("6  Warden", rows.get(0));
        assertEquals("45  Warden", rows.get(39));
    }

    @Test
    void effectsMergeOnlyWithTheNewestEntryAndKeepTheLongestDuration() {
        CombatLogModel log = new CombatLogModel();
        // Slow at ticks 10, 12 and 13 merges into x3 and keeps the longest duration, 3.5s. The
        // Burn entry then makes the Slow at tick 15 a new row.
        log.recordEffectTaken("Slow", "Warden", 2.0, 10);
        log.recordEffectTaken("Slow", "Warden", 3.5, 12);
        log.recordEffectTaken("Slow", "Warden", 1.0, 13);
        log.recordEffectApplied("Burn", "Warden", 1.0, 14);
        log.recordEffectTaken("Slow", "Warden", 2.0, 15);
        assertEquals(List.of("Taken Slow from Warden 3.5s x3", "Applied Burn to Warden 1.0s", "Taken Slow from Warden 2.0s"), log.effectRows());
    }

    @Test
    void devTabNeedsDevAccessAndFallsBackToDamageWhenItIsLost() {
        CombatLogModel log = new CombatLogModel();
        // Selecting DEV without access is ignored. Once DEV is shown and access is missing, the
        // tab falls back to DAMAGE and stays there even when access returns.
        log.setActiveTab(CombatLogModel.Tab.DEV, false);
        assertEquals(CombatLogModel.Tab.DAMAGE, log.activeTab(false));
        log.setActiveTab(CombatLogModel.Tab.DEV, true);
        assertEquals(CombatLogModel.Tab.DEV, log.activeTab(true));
        assertEquals(CombatLogModel.Tab.DAMAGE, log.activeTab(false));
        assertEquals(CombatLogModel.Tab.DAMAGE, log.activeTab(true));
    }
}
