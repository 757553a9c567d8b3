/*
 * Version constants that the billing module reports through getVersion and getBuild.
 */
package ru.pelraro.mrgservice;

public class MRGSBillingVersion {
    public static final String PROTOCOL_VERSION = "5.0";
    public static final String FRAMEWORK_VERSION = "4.6.1";
    public static final String FRAMEWORK_BUILD = "11318";
}
