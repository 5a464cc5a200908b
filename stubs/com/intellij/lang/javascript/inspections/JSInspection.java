// Stand-in for the host platform's com.intellij.lang.javascript.inspections.JSInspection.
package com.intellij.lang.javascript.inspections;

public class JSInspection {
}
