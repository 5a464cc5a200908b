// Stand-in for the host platform's com.intellij.lang.PairedBraceMatcher.
package com.intellij.lang;

public interface PairedBraceMatcher {
}
