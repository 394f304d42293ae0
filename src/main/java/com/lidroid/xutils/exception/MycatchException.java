/*
 * Empty class in the exception package, with no fields or methods.
 */
package com.lidroid.xutils.exception;

public class MycatchException {
}
