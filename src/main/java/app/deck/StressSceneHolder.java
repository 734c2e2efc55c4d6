package app.deck;

/**
 * Type of a QuanenorPanel field that keeps a stress scene aside; the panel declares the field
 * and never fills it, so the type carries nothing.
 */
final class StressSceneHolder {
}
