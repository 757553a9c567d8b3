/*
 * Holds the framework version, build and protocol strings; MRGSSupportModule reports the first two
 * as version:build.
 */
package ru.pelraro.mrgservice;

/**
 * Версии компонентов бибилиоетки
 */
public class MRGSSupportVersion {
    public static final String FRAMEWORK_VERSION = "4.6.1";
    public static final String FRAMEWORK_BUILD = "11318";
    public static final String PROTOCOL_VERSION = "5.0";
}
