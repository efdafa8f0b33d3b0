// Stand-in for the platform's internal Predicate that Fresco 0.7 was built against; Android 35's runtime no longer has it.
package com.android.internal.util;

public interface Predicate<T>
{
	boolean apply(T t);
}
