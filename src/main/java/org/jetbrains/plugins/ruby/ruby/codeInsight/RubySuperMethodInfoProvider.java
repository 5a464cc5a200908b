/*
 * Extension point contract, registered under EP_NAME, that supplies an icon for a method's super
 * method and a location description for a method element. Either result may be null.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public interface RubySuperMethodInfoProvider {
  ExtensionPointName<RubySuperMethodInfoProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.superMethodInfoProvider");

  @Nullable
  public Icon getSuperMethodIcon(RMethod method, PsiElement superMethod);

  @Nullable
  public String getLocationDescription(PsiElement method);
}
