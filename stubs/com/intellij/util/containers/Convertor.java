// Stand-in for the host platform's com.intellij.util.containers.Convertor.
package com.intellij.util.containers;

public class Convertor<T, U> {
}
