package org.jetbrains.plugins.ruby.ruby.lang.documentation;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The documentation text of Ruby elements: a one-line summary, the element's comments as HTML,
 * and links between symbols.
 */
public final class RubyHelpUtil {
  @NonNls private static final String PSI_ELEMENT_PROTOCOL = "psi_element://";

  private RubyHelpUtil() {
  }

  /**
   * A link to the symbol's declaration in the documentation view, showing the given name.
   */
  @NotNull
  public static String createRefText(@NotNull final Symbol symbol, @NotNull final String visibleName) {
    // The path and the name are both escaped because they go into HTML, so a name with "<" or "&"
    // stays intact.
    return "<a href=\"" + PSI_ELEMENT_PROTOCOL + StringUtil.escapeXmlEntities(symbol.getFQNWithNesting().getFullPath()) + "\">"
           + StringUtil.escapeXmlEntities(visibleName) + "</a>";
  }

  /**
   * One line about the element: its first line of text, and where it is when asked for.
   */
  @NotNull
  public static String getSimpleInfo(@NotNull final RPsiElement element, final boolean withLocation) {
    final String text = element.getText();
    // Only the first line is used: for "def foo\n  1\nend" the summary is "def foo".
    final int lineEnd = text.indexOf('\n');
    final StringBuilder builder = new StringBuilder(StringUtil.escapeXmlEntities(lineEnd >= 0 ? text.substring(0, lineEnd) : text));
    final PsiFile file = element.getContainingFile();
    if (withLocation && file != null) {
      // For example, "def foo [a.rb]".
      builder.append(" [").append(StringUtil.escapeXmlEntities(file.getName())).append(']');
    }
    return builder.toString();
  }

  /**
   * The documentation of the target: its summary line and the comments written before it.
   */
  @NotNull
  public static String getHelpByElement(@Nullable final PsiElement elementAtCursor,
                                        @Nullable final RPsiElement coveringElement,
                                        @NotNull final RPsiElement target) {
    final StringBuilder builder = new StringBuilder();
    RubyDocumentationMarkupUtil.appendBoldCode(builder, getSimpleInfo(target, true));
    final String help = RubyCommentsUtil.getPsiHelp(target);
    // An element without comments gets only its bold summary.
    if (help != null) {
      builder.append("<br/>").append(RubyDocumentationMarkupUtil.processCodeDocumentation(null, help));
    }
    return builder.toString();
  }
}
