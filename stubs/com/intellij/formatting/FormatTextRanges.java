// Stand-in for the host platform's com.intellij.formatting.FormatTextRanges.
package com.intellij.formatting;

public class FormatTextRanges {
}
