// Stand-in for the host platform's com.intellij.pom.PomTarget.
package com.intellij.pom;

public interface PomTarget {
}
