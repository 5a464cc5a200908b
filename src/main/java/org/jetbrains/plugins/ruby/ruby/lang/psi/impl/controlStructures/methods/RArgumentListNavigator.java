/*
 * Static helpers that map an argument, or an element inside one, to its RArgumentList. They take
 * the nearest RArgumentList ancestor and return it only if that list itself numbers the argument;
 * otherwise they return null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments.RArgumentNavigator;

public class RArgumentListNavigator {
  @Nullable
  public static RArgumentList getByArgument(@NotNull RArgument arg) {
    final RArgumentList list = PsiTreeUtil.getParentOfType(arg, RArgumentList.class);
    if (list == null) return null;
    // A result of -1 means this list does not count arg among its own arguments, so null is
    // returned rather than an unrelated enclosing list.
    final int num = list.getArgNumber(arg);
    return (num != -1) ? list : null;
  }

  @Nullable
  public static RArgumentList getByArgumentContents(@NotNull RPsiElement element) {
    // The element is first mapped to the argument that contains it; a null from that step
    // short-circuits to null.
    RArgument arg = RArgumentNavigator.getByRPsiElement(element);
    return (arg != null) ? getByArgument(arg) : null;
  }
}
