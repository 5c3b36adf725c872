package fr.beldelin.wear.watch.framework;

import android.graphics.Path;

/**
 * Gives the path along which a widget strokes its range ring, so that the ring follows the shape
 * of the surface it is drawn on.
 */
public interface PathGiver {
    /**
     * A closed path around (centerX, centerY) at the given radius, starting at 12 o'clock and
     * running clockwise.
     */
    Path getPath(float centerX, float centerY, float radius);
}
