// Stand-in for the host platform's com.intellij.openapi.util.Conditions.
package com.intellij.openapi.util;

public class Conditions {
}
