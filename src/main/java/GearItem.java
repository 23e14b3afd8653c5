/** A piece of gear on the ground: its power grows with its level and rarity. */
final class GearItem {
    final String name;
    final int level;
    final Rarity rarity;
    final int power;

    GearItem(String name, int level, Rarity rarity, int power) {
        this.name = name;
        this.level = level;
        this.rarity = rarity;
        // Power is stored as given; nothing here derives it from level or rarity.
        this.power = power;
    }
}
