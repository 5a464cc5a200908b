package org.jetbrains.plugins.ruby.ruby.lang;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * Finds the Ruby declarations that an element stands for.
 */
public final class RubyTargetElementUtil {
  private RubyTargetElementUtil() {
  }

  /**
   * The named Ruby element itself, or the named Ruby element that its reference resolves to;
   * empty when there is none.
   */
  @NotNull
  public static List<PsiElement> getRubyNamedElements(@Nullable final PsiElement element) {
    if (element == null) {
      return Collections.emptyList();
    }
    // A named Ruby element is returned as it is, and its own reference is not followed.
    if (isRubyNamed(element)) {
      return Collections.singletonList(element);
    }
    final PsiReference reference = element.getReference();
    // resolve() gives at most one target. An unresolved reference, or a target that is not a named
    // Ruby element, yields an empty list.
    final PsiElement resolved = reference != null ? reference.resolve() : null;
    return resolved != null && isRubyNamed(resolved) ? Collections.singletonList(resolved) : Collections.emptyList();
  }

  private static boolean isRubyNamed(@NotNull final PsiElement element) {
    return element instanceof RPsiElement && element instanceof PsiNamedElement;
  }
}
