// Stand-in for the host platform's com.intellij.patterns.PatternCondition.
package com.intellij.patterns;

public class PatternCondition<T> {
}
