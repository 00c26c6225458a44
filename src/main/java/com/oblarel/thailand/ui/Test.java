/*
 * Declares an empty public class with no fields or methods.
 */
package com.oblarel.thailand.ui;

public class Test {}
