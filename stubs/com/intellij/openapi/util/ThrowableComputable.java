// Stand-in for the host platform's com.intellij.openapi.util.ThrowableComputable.
package com.intellij.openapi.util;

public class ThrowableComputable<T, U> {
}
