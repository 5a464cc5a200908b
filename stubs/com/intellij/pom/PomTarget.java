// Stand-in for the host platform's com.intellij.pom.PomTarget.
package com.intellij.pom;

/** Something a declaration declares, which one can navigate to. */
public interface PomTarget extends Navigatable {
  PomTarget[] EMPTY_ARRAY = new PomTarget[0];

  boolean isValid();
}
