package com.brinelix.util;

/**
 * Something an {@link Observer} is told about.
 */
public class Observable {
}
