// Stand-in for the host platform's com.intellij.openapi.util.RecursionGuard.
package com.intellij.openapi.util;

public class RecursionGuard {
}
