// Stand-in for the host platform's com.intellij.formatting.Spacing.
package com.intellij.formatting;

public class Spacing {
}
