/*
 * Declares an empty public class holding no state or behavior, only Java's implicit default
 * constructor.
 */
package com.garrafen.portal.commonFunction;

public class CommonFunctionService {
}
