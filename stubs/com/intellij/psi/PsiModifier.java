// Stand-in for the host platform's com.intellij.psi.PsiModifier (Java PSI).
package com.intellij.psi;

/** The names of Java modifiers. */
public interface PsiModifier {
  /**
   * Unlike the platform's list, this stub has no transient, volatile or strictfp.
   */
  String PUBLIC = "public";
  String PROTECTED = "protected";
  String PRIVATE = "private";
  String PACKAGE_LOCAL = "packageLocal";
  String STATIC = "static";
  String ABSTRACT = "abstract";
  String FINAL = "final";
  String NATIVE = "native";
  String SYNCHRONIZED = "synchronized";
  String DEFAULT = "default";
}
