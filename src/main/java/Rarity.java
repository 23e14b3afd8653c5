/**
 * Two rarity grades that gear items can carry, uncommon and rare.
 */
enum Rarity { UNCOMMON, RARE }
