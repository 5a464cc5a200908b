/*
 * Declares the PSI element for a local gemset entry, which exposes its gemset name as a non-null
 * string.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public interface RbenvLocalGemset extends PsiElement {

  /**
   * @return Gemset name
   */
  @NotNull
  @NonNls
  String getName();

}
