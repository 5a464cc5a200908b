// Stand-in for the host platform's com.intellij.reference.SoftReference.
package com.intellij.reference;

public class SoftReference<T> {
}
