// Stand-in for the host platform's com.intellij.openapi.util.Disposer.
package com.intellij.openapi.util;

public class Disposer {
}
