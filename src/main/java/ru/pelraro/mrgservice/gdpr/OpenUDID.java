package ru.pelraro.mrgservice.gdpr;

/**
 * The device's ids from each store's advertising-id service; null where that service gave none.
 */
public class OpenUDID {

    public final String googleOpenUDID;
    public final String huaweiOpenUDID;

    /**
     * Both ids are fixed when the object is built. Either one, or both, may be null.
     */
    public OpenUDID(String googleOpenUDID, String huaweiOpenUDID) {
        this.googleOpenUDID = googleOpenUDID;
        this.huaweiOpenUDID = huaweiOpenUDID;
    }
}
