/*
 * Stand-in for the platform's operation-log results.
 */
package com.utraffic.cbb.common.log;

public enum LogResult {
    SUCCESSFUL, FAILURE
}
