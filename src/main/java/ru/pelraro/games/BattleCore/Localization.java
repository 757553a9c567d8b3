package ru.pelraro.games.BattleCore;

/**
 * The game's texts, kept by the C++ game engine.
 */
public class Localization {

    /**
     * The text for the given localization id in the player's language.
     */
    public static native String tr(String id);
}
