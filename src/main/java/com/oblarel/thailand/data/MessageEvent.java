/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.oblarel.thailand.data;

public class MessageEvent {
}
