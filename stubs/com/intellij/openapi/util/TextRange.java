// Stand-in for the host platform's com.intellij.openapi.util.TextRange.
package com.intellij.openapi.util;

public class TextRange {
}
