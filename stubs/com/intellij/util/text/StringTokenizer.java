// Stand-in for the host platform's com.intellij.util.text.StringTokenizer.
package com.intellij.util.text;

public class StringTokenizer {
}
