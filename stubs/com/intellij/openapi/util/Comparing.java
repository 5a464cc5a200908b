// Stand-in for the host platform's com.intellij.openapi.util.Comparing.
package com.intellij.openapi.util;

public class Comparing {
}
