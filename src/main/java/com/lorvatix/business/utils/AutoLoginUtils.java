/*
 * Declares an empty utility class that holds no fields or methods.
 */
package com.lorvatix.business.utils;

public class AutoLoginUtils {
}
