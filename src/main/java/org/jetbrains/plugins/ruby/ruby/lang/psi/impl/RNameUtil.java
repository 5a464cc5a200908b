/*
 * Name helpers built on the core path utilities: a test of whether a qualified path matches text
 * written inside some container, and a rename that dispatches on the element's kind.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RBaseStringImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFName;

public class RNameUtil extends RNameUtilCore {
  private RNameUtil() {
  }

  public static boolean matchesFQN(final String fullPath,
                                   final String fullPathPrefix,
                                   @Nullable RContainer containingContainer,
                                   final String textMatched) {
    // Text starting with the delimiter is absolute, so its first two characters are dropped and
    // the rest must equal the full path, whatever the container.
    if (textMatched.startsWith(RNameUtilCore.SYMBOL_DELIMITER)) {
      return fullPath.equals(textMatched.substring(2));
    }
    else {
      final String currentPath = (containingContainer == null || containingContainer instanceof RFile)
                           ? ""
                           : containingContainer.getFQNWithNesting().getFullPath();

      // An empty prefix always matches here, because startsWith is true for an empty argument.
      if (currentPath.startsWith(fullPathPrefix)) {
        return true;
      }

      // Otherwise the text is qualified by the enclosing path, e.g. enclosing path A and text B
      // must give A, the delimiter, then B.
      return fullPath.equals(StringUtil.isEmpty(currentPath) ? textMatched : currentPath + RNameUtilCore.SYMBOL_DELIMITER + textMatched);
    }
  }

  @Nullable
  public static PsiElement rename(final PsiElement element, @NotNull final String newName) throws IncorrectOperationException {
    // String literals are tested before the general named-element case so they rename through
    // setName_2; an element of no listed kind yields null.
    if (element instanceof RBaseStringImpl) {
      return ((RBaseStringImpl)element).setName_2(newName);
    }
    if (element instanceof PsiNamedElement) {
      return ((PsiNamedElement)(element)).setName(newName);
    }
    if (element instanceof RFName) {
      return ((RFName)(element)).setName_2(newName);
    }
    return null;
  }
}
