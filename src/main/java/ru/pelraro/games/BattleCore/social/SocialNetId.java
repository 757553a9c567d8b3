package ru.pelraro.games.BattleCore.social;

/**
 * The social networks the game knows, with the raw id the engine and the messages use.
 */
public enum SocialNetId {
    /**
     * Changing 1 changes the key that SocialHelper stores this network's connector under.
     */
    FACEBOOK(1);

    private final int id;

    SocialNetId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
