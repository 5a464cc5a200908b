// Stand-in for the host platform's com.intellij.openapi.util.InvalidDataException.
package com.intellij.openapi.util;

public class InvalidDataException {
}
