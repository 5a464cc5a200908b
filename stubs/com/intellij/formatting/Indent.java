// Stand-in for the host platform's com.intellij.formatting.Indent.
package com.intellij.formatting;

public class Indent {
}
