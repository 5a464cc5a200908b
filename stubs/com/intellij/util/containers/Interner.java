// Stand-in for the host platform's com.intellij.util.containers.Interner.
package com.intellij.util.containers;

public class Interner<T> {
}
