package ru.welvedor.acceleration;

/**
 * Frame counter of a screen; the screens only construct it.
 */
public class FPSCounter {
}
