/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.zenlanor.muslim;

public final class AppConstants {
}
