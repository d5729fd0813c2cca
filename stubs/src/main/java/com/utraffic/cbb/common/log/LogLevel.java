/*
 * Stand-in for the platform's operation-log levels.
 */
package com.utraffic.cbb.common.log;

public enum LogLevel {
    MINOR
}
