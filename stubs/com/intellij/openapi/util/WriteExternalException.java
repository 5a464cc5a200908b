// Stand-in for the host platform's com.intellij.openapi.util.WriteExternalException.
package com.intellij.openapi.util;

public class WriteExternalException {
}
