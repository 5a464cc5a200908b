// Stand-in for the host platform's com.intellij.openapi.util.NullableComputable.
package com.intellij.openapi.util;

public class NullableComputable<T> {
}
