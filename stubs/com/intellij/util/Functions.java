// Stand-in for the host platform's com.intellij.util.Functions.
package com.intellij.util;

public class Functions {
}
