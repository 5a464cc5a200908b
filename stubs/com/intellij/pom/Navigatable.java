// Stand-in for the host platform's com.intellij.pom.Navigatable.
package com.intellij.pom;

public interface Navigatable {
}
