/*
 * Builds code-completion entries for parameter-definition values, turning a raw value into Ruby
 * source text and attaching an icon and a completion priority. Both builders share one quoting
 * rule: when the caret's expression is not already a string literal or symbol, String values are
 * wrapped in single quotes and Symbol values get a leading colon, so the inserted text forms a
 * literal by itself.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyLookupElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;

public class ParamDefImplUtil {

  /**
   * Holds only static helpers; no instances are created.
   */
  private ParamDefImplUtil() {
  }

  public static LookupElement createSimpleLookupItem(final String text, LookupItemType type, RPsiElement expression, Icon icon) {
    // Same entry with no tail text.
    return createSimpleLookupItem(text, null, type, expression, icon);
  }

  public static @NotNull LookupElement createSimpleLookupItem(final String text, final String tailText, LookupItemType type, RPsiElement expression,
                                                       Icon icon) {
    String resultingText = text;
    // Inside an existing string or symbol its delimiters are already in the source, so the bare
    // text is used; otherwise a Symbol value "json" becomes ":json" and a String value becomes
    // "'json'", while other types stay unchanged.
    if (!(expression instanceof RStringLiteral) && !(expression instanceof RSymbol)) {
      if (type == LookupItemType.String) {
        resultingText = "'" +text + "'";
      } else if (type == LookupItemType.Symbol){
        resultingText = ":" + text;
      }
    }

    // Falls back to the Ruby icon when none is given; the priority here is always PARAMDEF_VALUE.
    final RubyLookupElement leRaw = new RubyLookupElement(resultingText, null, tailText, true, icon == null ? RubyIcons.Ruby.Ruby : icon, null);

    return PrioritizedLookupElement.withPriority(leRaw, RubyCompletionGrouping.PARAMDEF_VALUE.getValue());
  }


  public static LookupElement createLookupElement(String text, LookupItemType type, RPsiElement expression,
                                                  Icon icon, InsertHandler<LookupElement> handler, RubyCompletionGrouping grouping) {
    String resultingText = text;
    if (!(expression instanceof RStringLiteral) && !(expression instanceof RSymbol)) {
      if (type == LookupItemType.String) {
        resultingText = "'" +text + "'";
      } else if (type == LookupItemType.Symbol){
        resultingText = ":" + text;
      }
    }

    // Same icon fallback as the other builder.
    if (icon == null){
      icon = RubyIcons.Ruby.Ruby;
    }
    // Shown in bold; the handler runs when the entry is inserted.
    final LookupElementBuilder leRaw =
        LookupElementBuilder.create(resultingText).bold().withIcon(icon).withInsertHandler(handler);
    // A caller-supplied grouping overrides the default PARAMDEF_VALUE priority.
    return PrioritizedLookupElement.
        withPriority(leRaw,
                     (grouping != null ? grouping : RubyCompletionGrouping.PARAMDEF_VALUE).getValue());
  }
}
