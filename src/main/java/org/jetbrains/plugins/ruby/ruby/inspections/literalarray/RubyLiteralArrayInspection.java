/*
 * Finds array literals of two or more strings that could be written as a `%w`/`%W` word array, and
 * offers a quick fix that rewrites them. The visitor first requires every element to be a plain
 * string literal or every element to be a double-quoted one, with non-empty, space-free content.
 * Substitutions are allowed only in the all-double-quoted case. It then looks for a delimiter pair
 * that no element contains. If an element carries a comment, the problem is shown only on the fly,
 * at information level. The fix takes the chosen delimiters and builds the replacement text from
 * each element's content.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.literalarray;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RWords;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RDStringLiteralImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString.RStringLiteralImpl;

public class RubyLiteralArrayInspection extends RubyInspection {
  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    return new RubyLiteralArrayVisitor(holder, isOnTheFly);
  }

  private static class RubyLiteralArrayVisitor extends RubyInspectionVisitor {
    RubyLiteralArrayVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
      super(holder, isOnTheFly);
    }

    /**
     * Picks the first delimiter pair whose characters no element contains, or returns null if every
     * pair is taken. Elements like "(" and "{" give "<", ">". Both lists stay index-aligned, so
     * each removal drops one whole pair. The cast requires every element to be an RStringLiteral.
     */
    @Nullable
    private static String[] getBoundSymbols(List<RPsiElement> elements) {
      final List<String> start = new ArrayList<String>();
      final List<String> end = new ArrayList<String>();
      Collections.addAll(start, "(", "{", "|", "<", "_", "&", "+", "-", "*", "=");
      Collections.addAll(end, ")", "}", "|", ">", "_", "&", "+", "-", "*", "=");

      for (RPsiElement e : elements) {
        final RStringLiteral literal = (RStringLiteral)e;
        final String content = literal.getContent();
        // Walks indices backwards so removing an entry does not shift the ones still to be
        // checked.
        for (int ind = start.size() - 1; ind >= 0; ind--) {
          if (content.contains(start.get(ind)) || content.contains(end.get(ind))) {
            start.remove(ind);
            end.remove(ind);
          }
        }
      }
      if (!start.isEmpty()) {
        return new String[]{start.get(0), end.get(0)};
      }
      else {
        return null;
      }
    }

    @Override
    public void visitRArray(RArray array) {
      final List<RPsiElement> elements = array.getElements();
      // Empty and single-element arrays are never reported.
      if (elements.size() <= 1) return;
      boolean definitelyStringLiterals = true;
      boolean doubleQuotedStrings = true;
      boolean withoutSpaces = true;
      boolean withoutExpressions = true;
      boolean withComments = false;
      // Each flag starts permissive and can only be cleared. `withComments` can only be set.
      for (RPsiElement element : elements) {
        if (!(element instanceof RStringLiteralImpl)) {
          definitelyStringLiterals = false;
        }
        if (!(element instanceof RDStringLiteralImpl)) {
          doubleQuotedStrings = false;
        }
        if (element instanceof RBaseString) {
          final RBaseString str = (RBaseString)element;
          final String content = str.getContent();
          // Empty content cannot become a word, and a space would split one element into two
          // words.
          if (content.isEmpty() || content.contains(" ")) {
            withoutSpaces = false;
          }
          if (((RBaseString)element).hasExpressionSubstitutions()) {
            withoutExpressions = false;
          }
        }
        // Any single commented element sets this for the whole array.
        withComments |= RubyCommentsUtil.getArrayElementComment(element) != null;

        // These breaks repeat the checks after the loop. A break therefore always leads to a
        // return, so flags left incomplete by an early exit are never used.
        if (!(definitelyStringLiterals || doubleQuotedStrings)) break;
        if (!withoutSpaces) break;
        if (!(withoutExpressions || doubleQuotedStrings)) break;
      }

      if (!(definitelyStringLiterals || doubleQuotedStrings)) return;
      if (!withoutSpaces) return;
      // Substitutions are tolerated only when every element is double-quoted, which is the case
      // where the fix emits `%W`.
      if (!(withoutExpressions || doubleQuotedStrings)) return;

      final String[] boundSymbols = getBoundSymbols(elements);
      // If every delimiter pair appears in some element, there is no safe way to wrap the words,
      // so nothing is reported.
      if (boundSymbols == null) return;

      final ProblemHighlightType type;
      if (withComments) {
        // Commented arrays are skipped in batch runs and only shown as information in the editor.
        if (!myOnTheFly) return;
        type = ProblemHighlightType.INFORMATION;
      } else {
        type = ProblemHighlightType.GENERIC_ERROR_OR_WARNING;
      }

      registerProblem(
        array,
        RBundle.message("inspection.literal.array"),
        type,
        new RubyLiteralArrayFix(boundSymbols)
      );
    }
  }

  private static class RubyLiteralArrayFix extends RubyFix {
    /**
     * The open/close pair chosen by the visitor at report time: index 0 opens and index 1 closes.
     */
    private final String[] boundSymbols;

    RubyLiteralArrayFix(String[] boundSymbols) {
      this.boundSymbols = boundSymbols;
    }

    @Override
    protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) throws IncorrectOperationException {
      final PsiElement el = descriptor.getPsiElement();
      // Does nothing if the descriptor's element is no longer an array.
      if (!(el instanceof RArray)) return;
      final String text = constructWordsText((RArray)el);
      if (text == null) return;
      // The cast assumes the factory parses the built text as a words literal.
      el.replace((RWords)RubyElementFactory.createElementFromText(el, text));
    }

    @Nullable
    private String constructWordsText(RArray array) {
      final StringBuilder builder = new StringBuilder();
      final List<RPsiElement> elements = array.getElements();
      if (boundSymbols == null) return null;
      // Picks `%W` if any element has a substitution or is double-quoted with a backslash in its
      // content, so those are kept rather than read literally. Otherwise it uses `%w`.
      boolean havePercentW = false;
      for (RPsiElement element : elements) {
        RBaseString str = (RBaseString)element;
        if (str.hasExpressionSubstitutions() || ((str instanceof RDStringLiteralImpl) && str.getContent().contains("\\"))) {
          havePercentW = true;
          break;
        }
      }
      String wArgs = "%w" + boundSymbols[0];

      if (havePercentW)
        wArgs = "%W" + boundSymbols[0];

      // Example: elements "x" and "y" with pair "(" and ")" give "%w(x ", then "%w(x y ", and
      // then, after the trailing space is removed, "%w(x y)".
      builder.append(wArgs);
      for (RPsiElement element : elements) {
        final RStringLiteral literal = (RStringLiteral)element;
        final String content = literal.getContent();
        builder.append(content).append(" ");
      }
      // Removes the separator after the last word. This relies on there being at least one
      // element, which the visitor's two-element minimum ensures for reported arrays.
      builder.deleteCharAt(builder.length() - 1);
      builder.append(boundSymbols[1]);
      return builder.toString();
    }

    @NotNull
    public String getFamilyName() {
      return RBundle.message("inspection.literal.array.msg");
    }
  }
}
