// Stand-in for the hidden platform interface that Fresco 0.9.0 calls and android-all 15 lacks
// (what the Robolectric host lacks, not the app): test class path only.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
