/*
 * Extension point contract, registered under the name in EP_NAME, for helpers that work out the
 * text of a reference being renamed. Both methods may return null.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.Nullable;

public interface RubyRenameHelper {
  ExtensionPointName<RubyRenameHelper> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.renameHelper");

  @Nullable
  String calculateNewName(final PsiReference reference, final String elementText, final String newText);

  @Nullable
  String calculateTextFromElement(PsiReference ref, PsiElement element);
}
