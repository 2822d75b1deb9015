/*
 * Declares an empty public class with no fields or methods.
 */
package com.dalmeno.newsapp.http;

public class Bean {
}
