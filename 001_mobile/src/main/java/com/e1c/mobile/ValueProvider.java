/*
 * Supplies a type code, a long handle and a Consumer.
 */
package com.e1c.mobile;

import java.util.function.Consumer;

public interface ValueProvider {
    int getType();
    long getHandle();
    Consumer getConsumer();
}
