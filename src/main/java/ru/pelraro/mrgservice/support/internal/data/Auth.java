package ru.pelraro.mrgservice.support.internal.data;

/**
 * The answer of the support auth action: a one-time code for the support page and its lifetime
 * in seconds.
 */
public class Auth {

    public final String code;
    /**
     * Boxed, so it can be null; check before unboxing.
     */
    public final Integer expires;

    public Auth(String code, Integer expires) {
        this.code = code;
        this.expires = expires;
    }
}
