/*
 * Reference provider that gives each RbenvOption element exactly one RbenvOptionReference and
 * gives every other element no references. A single instance is created on first request and
 * shared after that.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class RbenvOptionReferenceProvider extends PsiReferenceProvider {
  private static RbenvOptionReferenceProvider ourInstance;

  private RbenvOptionReferenceProvider() {
  }

  public static RbenvOptionReferenceProvider getInstance() {
    // The instance is created on the first call and reused on every later call.
    if (ourInstance == null) {
      ourInstance = new RbenvOptionReferenceProvider();
    }
    return ourInstance;
  }

  @Override
  @NotNull
  public PsiReference[] getReferencesByElement(@NotNull final PsiElement element, @NotNull final ProcessingContext context) {
    // Elements that are not options get an empty array, so the provider adds nothing to them.
    if (!(element instanceof RbenvOption)) {
      return PsiReference.EMPTY_ARRAY;
    }

    return new PsiReference[]{new RbenvOptionReference(element)};
  }
}
