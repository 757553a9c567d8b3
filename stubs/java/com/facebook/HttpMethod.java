/*
 * Stand-in for the social network SDK's graph request methods.
 */
package com.facebook;

/**
 * The SDK's enum also has DELETE.
 */
public enum HttpMethod {
    GET,
    POST
}
