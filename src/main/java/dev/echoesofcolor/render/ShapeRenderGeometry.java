package dev.echoesofcolor.render;

import java.awt.Shape;
import java.awt.geom.Path2D;

public final class ShapeRenderGeometry {
    /**
     * A regular polygon in the width by height box centred on (cx, cy), its first vertex at
     * rotation; inset pulls every vertex that far toward the centre, so 0 leaves it as it is.
     */
    public Shape regularPolygon(int sides, double cx, double cy, double width, double height, double rotation, double inset) {
        Path2D.Double polygon = new Path2D.Double();
        // Clamped at 0, so an inset beyond half the box collapses every vertex onto the centre.
        double radiusX = Math.max(0, width / 2 - inset);
        double radiusY = Math.max(0, height / 2 - inset);
        for (int i = 0; i < sides; i++) {
            // With sides 4 and rotation 0, vertices sit at 0, 90, 180 and 270 degrees.
            double angle = rotation + i * Math.PI * 2 / sides;
            double x = cx + Math.cos(angle) * radiusX;
            double y = cy + Math.sin(angle) * radiusY;
            if (i == 0) polygon.moveTo(x, y);
            else polygon.lineTo(x, y);
        }
        polygon.closePath();
        return polygon;
    }
}
