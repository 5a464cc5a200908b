// Stand-in for the host platform's com.intellij.patterns.PlatformPatterns.
package com.intellij.patterns;

public class PlatformPatterns {
}
