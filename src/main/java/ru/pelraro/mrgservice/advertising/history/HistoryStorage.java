package ru.pelraro.mrgservice.advertising.history;

/**
 * Where the advert history is kept between runs.
 */
public interface HistoryStorage<T> {
    /**
     * Implementations decide what read returns before anything has been written.
     */
    T read();

    void write(T data);
}
