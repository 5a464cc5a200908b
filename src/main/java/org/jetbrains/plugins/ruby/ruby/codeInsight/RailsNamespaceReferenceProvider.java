/*
 * Resolves a controller's namespace constant to a directory by walking up from the directory of
 * the file that holds the constant. getReferencesByElement lowercases the constant's name and asks
 * findNamespaceDirectory for the nearest matching ancestor. matchesNamespaceDirectory runs the
 * same search for callers that need only a yes or no.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Leads a namespace constant of a controller (Admin in ::Admin::PostsController) to the
 * directory of that name that holds the controller's file (app/controllers/admin).
 */
public class RailsNamespaceReferenceProvider extends PsiReferenceProvider {
  /**
   * True when the directory or one of its parents has the namespace's name.
   */
  public static boolean matchesNamespaceDirectory(@Nullable String namespace, @Nullable PsiDirectory directory) {
    return findNamespaceDirectory(namespace, directory) != null;
  }

  @Nullable
  private static PsiDirectory findNamespaceDirectory(@Nullable String namespace, @Nullable PsiDirectory directory) {
    // A null or empty namespace matches nothing, which also keeps namespace non-null for the
    // equals calls below.
    if (StringUtil.isEmpty(namespace)) return null;
    for (PsiDirectory dir = directory; dir != null; dir = dir.getParentDirectory()) {
      // A directory matches by exact name, or after it is lowercased and its underscores are
      // dropped. For the constant AdminArea, the lowered "adminarea" matches a directory named
      // admin_area. The nearest ancestor wins.
      if (namespace.equals(dir.getName()) || namespace.equals(StringUtil.toLowerCase(dir.getName()).replace("_", ""))) {
        return dir;
      }
    }
    return null;
  }

  @Override
  public PsiReference[] getReferencesByElement(PsiElement element, ProcessingContext context) {
    String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : element.getText();
    PsiFile file = element.getContainingFile();
    if (name == null || file == null) return PsiReference.EMPTY_ARRAY;
    // The original file is used so that a copy made for completion searches from the real file's
    // directory.
    PsiFile original = file.getOriginalFile();
    PsiDirectory directory = findNamespaceDirectory(StringUtil.toLowerCase(name), original.getContainingDirectory());
    if (directory == null) return PsiReference.EMPTY_ARRAY;
    return new PsiReference[]{new PsiReferenceBase.Immediate<>(element, true, directory)};
  }
}
