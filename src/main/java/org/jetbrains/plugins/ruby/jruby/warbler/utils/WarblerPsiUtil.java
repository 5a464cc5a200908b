/*
 * Stateless helpers that read Ruby PSI. They join identifier names from a dot reference, turn word
 * literals or index expressions into string arrays, and search a subtree for the first element of
 * a given class.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.utils;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtilRt;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.words.RAbstractWords;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class WarblerPsiUtil {
  private static final Logger LOG = Logger.getInstance(WarblerPsiUtil.class);

  private WarblerPsiUtil() {}

  /**
   * Only direct children that are RIdentifier count, joined with dots: identifiers config and dirs
   * give "config.dirs". With no identifiers the result is an empty string.
   */
  @NotNull
  public static String getSimpleDotReferenceName(@NotNull RDotReference dotReference) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < dotReference.getChildren().length; i++) {
      if (dotReference.getChildren()[i] instanceof RIdentifier) {
        result.append(dotReference.getChildren()[i].getText()).append('.');
      }
    }
    // The guard keeps deleteCharAt from running on an empty builder.
    if (result.length() > 0) result.deleteCharAt(result.length() - 1);
    return result.toString();
  }

  /**
   * Splits the text of the second child on single spaces: "a b" gives ["a", "b"], while two spaces
   * in a row yield an empty entry. With fewer than two children the result is an empty array.
   */
  @NotNull
  public static String[] parseStringArray(@NotNull RAbstractWords words) {
    PsiElement child = words.getFirstChild();
    if (child == null || child.getNextSibling() == null) {
      return ArrayUtilRt.EMPTY_STRING_ARRAY;
    }
    return child.getNextSibling().getText().split(" ");
  }
  /**
   * The result has one slot per index, holding the text of the first content part of a string
   * index. A non-string index logs an error and leaves its slot null, so callers can receive null
   * entries.
   */
  @NotNull
  public static String[] parseStringArray(@NotNull RArrayIndexing words) {
    List<RPsiElement> indexes = words.getIndexes();
    String[] result = new String[indexes.size()];
    for (int i = 0; i < indexes.size(); i++) {
      RPsiElement index = indexes.get(i);
      if (index instanceof RBaseString) {
        String s = ((RBaseString)index).getPsiContent().get(0).getText();
        result[i] = s;
      } else {
        LOG.error("RArrayIndexing contains child that can't be casted to RBaseString");
      }
    }
    return result;
  }

  // depth-first search for the first element that is an instance of clazz
  @Nullable
  public static PsiElement findElementInPsiTree(@NotNull PsiElement element, @NotNull Class clazz) {
    // isAssignableFrom also matches subclasses, and the element itself is tested before its
    // children. The result is null when no element in the subtree matches.
    if (clazz.isAssignableFrom(element.getClass())) return element;
    for (PsiElement child : element.getChildren()) {
      PsiElement found = findElementInPsiTree(child, clazz);
      if (found != null) return found;
    }
    return null;
  }
}
