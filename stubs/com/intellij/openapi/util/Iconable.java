// Stand-in for the host platform's com.intellij.openapi.util.Iconable.
package com.intellij.openapi.util;

public class Iconable {
}
