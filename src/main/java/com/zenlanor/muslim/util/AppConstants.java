/*
 * Declares an empty final class with no constants or methods.
 */
package com.zenlanor.muslim.util;

public final class AppConstants
{
}
