/*
 * Find usages support for ERB that refuses every element, so the other methods return empty
 * strings or null, except for the file name of ERB files.
 */
package org.jetbrains.plugins.ruby.erb;

import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.psi.ERbFile;

public class ERbFindUsagesProvider implements FindUsagesProvider {

  @Override
  public boolean canFindUsagesFor(@NotNull PsiElement psiElement) {
    return false;
  }

  @Override
  public String getHelpId(@NotNull PsiElement psiElement) {
    return null;
  }

  @NotNull
  @Override
  public String getType(@NotNull PsiElement element) {
    return "";
  }

  @NotNull
  @Override
  public String getDescriptiveName(@NotNull PsiElement element) {
    // Only ERB files get a descriptive name, which is their file name. Any other element gets an
    // empty string.
    if (element instanceof ERbFile) {
      return ((ERbFile) element).getName();
    }
    return "";
  }

  @NotNull
  @Override
  public String getNodeText(@NotNull PsiElement element, boolean useFullName) {
    return "";
  }
}
