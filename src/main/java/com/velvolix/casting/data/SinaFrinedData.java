/*
 * Declares an empty class with no fields or methods.
 */
package com.velvolix.casting.data;

public class SinaFrinedData {
}
