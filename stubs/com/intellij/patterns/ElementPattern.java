// Stand-in for the host platform's com.intellij.patterns.ElementPattern.
package com.intellij.patterns;

public class ElementPattern<T> {
}
