// Stand-in for the host platform's com.intellij.lang.refactoring.NamesValidator.
package com.intellij.lang.refactoring;

import com.intellij.openapi.project.Project;

/** Tells a language's keywords and identifiers ("lang.namesValidator"). */
public interface NamesValidator {
  boolean isKeyword(String name, Project project);

  boolean isIdentifier(String name, Project project);
}
