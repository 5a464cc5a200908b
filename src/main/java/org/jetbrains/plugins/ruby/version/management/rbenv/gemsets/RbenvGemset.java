/*
 * PSI element for one gemset name in an rbenv gemsets config file.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public interface RbenvGemset extends PsiElement {

  @NotNull
  @NonNls
  String getName();

}
