/*
 * Stand-in for the platform's RestfulOptions: call options for a REST request; none is used here.
 */
package com.huawei.bsp.roa.util.restclient;

public class RestfulOptions {
}
