// Stand-in for the host platform's com.intellij.openapi.util.Computable.
package com.intellij.openapi.util;

public class Computable<T> {
}
