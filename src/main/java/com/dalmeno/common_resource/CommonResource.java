/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalmeno.common_resource;

public class CommonResource {
}
