// Stand-in for the host platform's com.intellij.openapi.util.Pass.
package com.intellij.openapi.util;

public class Pass<T> {
}
