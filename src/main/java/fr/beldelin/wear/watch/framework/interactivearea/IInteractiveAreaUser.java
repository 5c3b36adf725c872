package fr.beldelin.wear.watch.framework.interactivearea;

/**
 * The surface that shows the interactive areas; it redraws when their style changes.
 */
public interface IInteractiveAreaUser {
    void computeWatchFaceStyle();
}
