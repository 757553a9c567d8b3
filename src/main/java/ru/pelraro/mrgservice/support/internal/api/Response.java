package ru.pelraro.mrgservice.support.internal.api;

/**
 * A successful answer of a support request: the HTTP code and the parsed data, which may be null.
 */
public class Response<T> {

    private final int code;
    private final T data;

    /**
     * Private: instances come only from the success factories.
     */
    private Response(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public static <T> Response<T> success(T data) {
        // The code defaults to 200 when none is given.
        return new Response<>(200, data);
    }

    public static <T> Response<T> success(int code, T data) {
        return new Response<>(code, data);
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Response{code=" + code + ", data=" + data + "}";
    }
}
