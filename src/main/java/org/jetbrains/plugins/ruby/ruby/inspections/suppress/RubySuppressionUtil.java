package org.jetbrains.plugins.ruby.ruby.inspections.suppress;

import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Inspections are suppressed by a "# noinspection Id1, Id2" comment (or "ALL") in front of a
 * statement, a method, a class or a module: it silences them for everything inside.
 */
public final class RubySuppressionUtil {
  private static final String ALL = "ALL";
  private static final Pattern SUPPRESS_PATTERN = Pattern.compile("#\\s*noinspection\\s+([\\w, ]+)");

  private RubySuppressionUtil() {
  }

  public static boolean isSuppressedFor(@NotNull PsiElement element, @NotNull String toolId) {
    // The walk stops before the file element itself. A matching comment on any level up the tree
    // suppresses the element.
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      if (isStatement(current) || current instanceof RContainer) {
        for (PsiComment comment : RubyCommentsUtil.getPsiComments(current)) {
          if (suppresses(comment.getText(), toolId)) return true;
        }
      }
    }
    return false;
  }

  static boolean suppresses(@NotNull String commentText, @NotNull String toolId) {
    Matcher matcher = SUPPRESS_PATTERN.matcher(commentText);
    // find() lets the pattern sit anywhere in the comment text, but only its first occurrence is
    // read.
    if (!matcher.find()) return false;
    // Splitting on runs of commas and spaces turns "A, B" into ["A", "B"]. The comparison is exact
    // and case-sensitive, so "all" does not count as ALL.
    for (String id : matcher.group(1).split("[, ]+")) {
      if (id.equals(toolId) || id.equals(ALL)) return true;
    }
    return false;
  }

  /**
   * The statement that holds the element: its ancestor (or itself) directly inside a statement
   * list.
   */
  @Nullable
  public static PsiElement findEnclosingSuppressibleStatement(@Nullable PsiElement element) {
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = current.getParent()) {
      if (isStatement(current)) return current;
    }
    return null;
  }

  private static boolean isStatement(@NotNull PsiElement element) {
    // Any element whose direct parent is a compound statement counts as a statement, whatever its
    // own type.
    return element.getParent() instanceof RCompoundStatement;
  }

  @NotNull
  public static SuppressQuickFix[] getDefaultSuppressActions(@NotNull String toolId) {
    // The fixes are offered in this order: statement, method, class, then all inspections for the
    // class.
    return new SuppressQuickFix[]{
      new RubySuppressForStatementCommentFix(toolId),
      new RubySuppressForMethodCommentFix(toolId),
      new RubySuppressForClassCommentFix(toolId),
      new RubySuppressAllForClassCommentFix()
    };
  }
}
