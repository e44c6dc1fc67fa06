/*
 * Stand-in for the Simple Facebook SDK's permissions (see SimpleFacebook).
 */
package com.sromku.simple.fb;

public enum Permissions {
    BASIC_INFO,
    USER_BIRTHDAY,
    EMAIL
}
