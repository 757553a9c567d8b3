/* Stand-in for the HMS client library: the base type of an HMS call's answer. */
package com.huawei.hms.support.api.client;

public abstract class Result {
}
