// Stand-in for the host platform's com.intellij.util.CommonProcessors.
package com.intellij.util;

public class CommonProcessors {
}
