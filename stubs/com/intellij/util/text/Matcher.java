// Stand-in for the host platform's com.intellij.util.text.Matcher.
package com.intellij.util.text;

public class Matcher {
}
