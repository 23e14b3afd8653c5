/**
 * The only affinity; an Enemy carries one as its affinity.
 */
enum Affinity { HYBRID }
