package ru.pelraro.mrgservice.support.internal.common;

/**
 * Which support page is shown: V1, V2, or AUTO to ask the helpdesk.
 */
public enum SupportVersion {
    /**
     * Not a page itself: the helpdesk decides between V1 and V2.
     */
    AUTO,
    V1,
    V2
}
