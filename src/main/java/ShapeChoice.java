/**
 * A choice of shape that offers only the circle.
 */
enum ShapeChoice { CIRCLE }
