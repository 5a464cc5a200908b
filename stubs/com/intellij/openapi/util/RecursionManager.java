// Stand-in for the host platform's com.intellij.openapi.util.RecursionManager.
package com.intellij.openapi.util;

public class RecursionManager {
}
