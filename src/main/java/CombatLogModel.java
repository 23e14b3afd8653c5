/*
 * Keeps the rolling text of a combat log: damage dealt, damage taken, status effects, network
 * messages and developer messages, shown across four tabs. Damage and effect events are stored as
 * mutable entries that merge repeats within a few ticks into one row with a running count, and
 * their display strings are rebuilt lazily, only when a getter runs after a change. Network and
 * dev messages go straight into capped string lists. Each list drops its oldest items once past
 * its cap, and clear resets every list, flag and the selected tab.
 */
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class CombatLogModel {
    /**
     * When a list exceeds its cap, trim removes the oldest items from the front.
     */
    private static final int MAX_DAMAGE_ROWS = 40;
    private static final int MAX_EFFECT_ROWS = 40;
    private static final int MAX_DEV_ROWS = 24;
    private static final int MAX_NETWORK_ROWS = 40;
    /**
     * A new event merges only if its tick is at most 4 after the older entry's last tick; ticks 10
     * and 14 merge, 10 and 15 do not.
     */
    private static final int AGGREGATE_TICK_WINDOW = 4;

    enum Tab { DAMAGE, EFFECTS, NETWORK, DEV }

    private final List<String> damageDealtRows = new ArrayList<>();
    private final List<String> damageTakenRows = new ArrayList<>();
    private final List<DamageEntry> damageDealtEntries = new ArrayList<>();
    private final List<DamageEntry> damageTakenEntries = new ArrayList<>();
    private final List<String> effectRows = new ArrayList<>();
    private final List<EffectEntry> effectEntries = new ArrayList<>();
    private final List<String> devRows = new ArrayList<>();
    private final List<String> networkRows = new ArrayList<>();
    /**
     * Set when entries change and cleared after the matching rows are rebuilt, so row lists are
     * stale only until their getter runs.
     */
    private boolean damageDealtRowsDirty;
    private boolean damageTakenRowsDirty;
    private boolean effectRowsDirty;
    private Tab activeTab = Tab.DAMAGE;

    /**
     * If DEV is selected but no longer allowed, the tab is switched to DAMAGE and that choice is
     * stored.
     */
    Tab activeTab(boolean devAllowed) {
        if (!devAllowed && activeTab == Tab.DEV) activeTab = Tab.DAMAGE;
        return activeTab;
    }

    /**
     * A null tab, or DEV without permission, is ignored and the current tab stays.
     */
    void setActiveTab(Tab tab, boolean devAllowed) {
        if (tab == null) return;
        if (tab == Tab.DEV && !devAllowed) return;
        activeTab = tab;
    }

    /**
     * Returns the backing list after any pending rebuild; changes made through it are lost at the
     * next rebuild.
     */
    List<String> damageDealtRows() {
        rebuildDamageRowsIfDirty(true);
        return damageDealtRows;
    }

    List<String> damageTakenRows() {
        rebuildDamageRowsIfDirty(false);
        return damageTakenRows;
    }

    List<String> effectRows() {
        rebuildEffectRowsIfDirty();
        return effectRows;
    }

    List<String> devRows() {
        return devRows;
    }

    List<String> networkRows() {
        return networkRows;
    }

    void recordDamageDealt(int amount, String source, long tick) {
        // Amounts below 1 become 1; dealt damage always has type Damage and mitigation 0, so only
        // the source decides merging.
        addDamage(new DamageEntry(true, Math.max(1, amount), "Damage", clean(source, "Enemy"), 0, tick));
    }

    void recordDamageTaken(int amount, String type, String source, int mitigationPercent, long tick) {
        addDamage(new DamageEntry(false, Math.max(1, amount), clean(type, "Damage"), clean(source, "Unknown"), mitigationPercent, tick));
    }

    void recordEffectApplied(String status, String source, double seconds, long tick) {
        addEffect("Applied", clean(status, "Status"), clean(source, "Enemy"), seconds, tick);
    }

    void recordEffectTaken(String status, String source, double seconds, long tick) {
        addEffect("Taken", clean(status, "Status"), clean(source, "Unknown"), seconds, tick);
    }

    void recordDev(String message) {
        if (message == null || message.isBlank()) return;
        devRows.add(message);
        trim(devRows, MAX_DEV_ROWS);
    }

    void recordNetwork(String message) {
        if (message == null || message.isBlank()) return;
        // Pipes become spaces here, while dev messages are stored as given.
        networkRows.add(message.replace('|', ' ').trim());
        trim(networkRows, MAX_NETWORK_ROWS);
    }

    void clear() {
        damageDealtRows.clear();
        damageTakenRows.clear();
        damageDealtEntries.clear();
        damageTakenEntries.clear();
        effectRows.clear();
        effectEntries.clear();
        devRows.clear();
        networkRows.clear();
        damageDealtRowsDirty = false;
        damageTakenRowsDirty = false;
        effectRowsDirty = false;
        activeTab = Tab.DAMAGE;
    }

    /**
     * Merges into the newest matching entry within the window, adding the amount, bumping the
     * count and moving its last tick forward, or else appends. Hits of 12 and 8 from Enemy at
     * ticks 100 and 103 become "20  Enemy x2"; since the last tick moves to 103, a hit at 107
     * would merge too.
     */
    private void addDamage(DamageEntry entry) {
        List<DamageEntry> entries = entry.dealt ? damageDealtEntries : damageTakenEntries;
        // Scans from newest to oldest and skips entries outside the window: a merge moves an older
        // entry's last tick forward, so the list is not ordered by last tick.
        for (int i = entries.size() - 1; i >= 0; i--) {
            DamageEntry old = entries.get(i);
            if (entry.lastTick - old.lastTick > AGGREGATE_TICK_WINDOW) continue;
            if (old.matches(entry)) {
                old.amount += entry.amount;
                old.count++;
                old.lastTick = entry.lastTick;
                markDamageRowsDirty(entry.dealt);
                return;
            }
        }
        entries.add(entry);
        // Only appends can push the list past its cap; merges never grow it.
        trim(entries, MAX_DAMAGE_ROWS);
        markDamageRowsDirty(entry.dealt);
    }

    private void markDamageRowsDirty(boolean dealt) {
        if (dealt) damageDealtRowsDirty = true;
        else damageTakenRowsDirty = true;
    }

    private void rebuildDamageRowsIfDirty(boolean dealt) {
        if (!(dealt ? damageDealtRowsDirty : damageTakenRowsDirty)) return;
        rebuildDamageRows(dealt);
        if (dealt) damageDealtRowsDirty = false;
        else damageTakenRowsDirty = false;
    }

    /**
     * Rows are regenerated in full from the entries, so a merged entry's row text changes in
     * place.
     */
    private void rebuildDamageRows(boolean dealt) {
        List<DamageEntry> entries = dealt ? damageDealtEntries : damageTakenEntries;
        List<String> rows = dealt ? damageDealtRows : damageTakenRows;
        rows.clear();
        for (DamageEntry entry : entries) rows.add(entry.text());
        trim(rows, MAX_DAMAGE_ROWS);
    }

    /**
     * Unlike damage, only the newest effect entry is checked, so a different effect in between
     * starts a new row; a merge keeps the longest duration seen and bumps the count.
     */
    private void addEffect(String direction, String effect, String source, double seconds, long tick) {
        if (!effectEntries.isEmpty()) {
            EffectEntry old = effectEntries.get(effectEntries.size() - 1);
            if (old.matches(direction, effect, source) && tick - old.lastTick <= AGGREGATE_TICK_WINDOW) {
                old.count++;
                old.seconds = Math.max(old.seconds, seconds);
                old.lastTick = tick;
                effectRowsDirty = true;
                return;
            }
        }
        effectEntries.add(new EffectEntry(direction, effect, source, seconds, tick));
        trim(effectEntries, MAX_EFFECT_ROWS);
        effectRowsDirty = true;
    }

    private void rebuildEffectRowsIfDirty() {
        if (!effectRowsDirty) return;
        rebuildEffectRows();
        effectRowsDirty = false;
    }

    private void rebuildEffectRows() {
        effectRows.clear();
        for (EffectEntry entry : effectEntries) effectRows.add(entry.text());
        trim(effectRows, MAX_EFFECT_ROWS);
    }

    private static void trim(List<?> list, int maxSize) {
        while (list.size() > maxSize) list.remove(0);
    }

    private static String clean(String value, String fallback) {
        // Pipe characters become spaces; null or blank values get the fallback label.
        return value == null || value.isBlank() ? fallback : value.replace('|', ' ').trim();
    }

    /**
     * Negative durations show as 0.0s, and Locale.ROOT keeps the decimal separator a dot whatever
     * the default locale.
     */
    private static String seconds(double value) {
        return String.format(Locale.ROOT, "%.1fs", Math.max(0, value));
    }

    private static final class DamageEntry {
        final boolean dealt;
        int amount;
        final String type;
        final String source;
        final int mitigationPercent;
        int count = 1;
        long lastTick;

        DamageEntry(boolean dealt, int amount, String type, String source, int mitigationPercent, long tick) {
            this.dealt = dealt;
            this.amount = amount;
            this.type = type;
            this.source = source;
            this.mitigationPercent = mitigationPercent;
            lastTick = tick;
        }

        /**
         * Amount, count and tick are left out, so hits that differ only in size still merge.
         */
        boolean matches(DamageEntry other) {
            return dealt == other.dealt
                && mitigationPercent == other.mitigationPercent
                && type.equals(other.type)
                && source.equals(other.source);
        }

        String text() {
            String count = this.count > 1 ? " x" + this.count : "";
            if (dealt) return amount + "  " + source + count;
            // Taken rows show type, source and a positive mitigation, e.g. "45  Damage from
            // Unknown -20% x3".
            String mitigation = mitigationPercent > 0 ? " -" + mitigationPercent + "%" : "";
            return amount + "  " + type + " from " + source + mitigation + count;
        }
    }

    private static final class EffectEntry {
        final String direction;
        final String effect;
        final String source;
        double seconds;
        int count = 1;
        long lastTick;

        EffectEntry(String direction, String effect, String source, double seconds, long tick) {
            this.direction = direction;
            this.effect = effect;
            this.source = source;
            this.seconds = seconds;
            lastTick = tick;
        }

        boolean matches(String otherDirection, String otherEffect, String otherSource) {
            return direction.equals(otherDirection) && effect.equals(otherEffect) && source.equals(otherSource);
        }

        String text() {
            // Applied effects name the source with "to" and taken ones with "from", e.g. "Taken
            // Burn from Unknown 3.0s x2".
            String connector = "Applied".equals(direction) ? " to " : " from ";
            String count = this.count > 1 ? " x" + this.count : "";
            return direction + " " + effect + connector + source + " " + seconds(seconds) + count;
        }
    }
}
