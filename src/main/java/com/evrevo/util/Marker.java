/*
 * Empty interface; it declares nothing an implementing class must provide.
 */
package com.evrevo.util;

public interface Marker {
}
