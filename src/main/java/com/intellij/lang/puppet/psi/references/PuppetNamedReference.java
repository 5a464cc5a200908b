package com.intellij.lang.puppet.psi.references;

import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;

/**
 * A reference to a named Puppet thing (a module, a class, a template), with the name of its kind
 * for messages such as "Cannot find template".
 */
public interface PuppetNamedReference extends PsiReference {
  /**
   * The kind's name, such as template, used in messages about unresolved references.
   */
  @NotNull
  String getPresentableName();
}
