package fr.beldelin.wear.watch.framework.interactivearea;

/**
 * The host of the interactive areas: told when a change alters the face's style.
 */
public interface IInteractiveAreaUser {
    /**
     * Applies the face's style again, so that a changed area shows at once.
     */
    void computeWatchFaceStyle();
}
