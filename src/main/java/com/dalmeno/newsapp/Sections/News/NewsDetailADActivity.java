/*
 * Declares an empty class in the news section, with no members.
 */
package com.dalmeno.newsapp.Sections.News;

public class NewsDetailADActivity {}
