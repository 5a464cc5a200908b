// Stand-in for the host platform's com.intellij.patterns.StandardPatterns.
package com.intellij.patterns;

public class StandardPatterns {
}
