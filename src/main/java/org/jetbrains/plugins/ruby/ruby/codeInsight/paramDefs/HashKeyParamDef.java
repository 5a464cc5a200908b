/*
 * Supplies completion, inspection and resolution for the keys of a hash argument whose allowed
 * keys come from a ParamDefHash. processAllVariants offers each key not yet used earlier in the
 * same hash, in the Ruby 1.9 "key:" form, the ":key" form, or both, depending on the language
 * level and on what is being typed. The insert handler of each variant then puts the caret after
 * the key separator, inserting " => " or " " when the typed element is not yet inside an
 * association. inspectReference warns about unknown keys and about string literals written where a
 * symbol key is expected, and resolveReference delegates to the hash.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import com.intellij.codeInsight.TailType;
import com.intellij.codeInsight.completion.CompletionInitializationContext;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupItem;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import icons.RubyIcons;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyCompletionGrouping;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.matcher.ParamDefHash;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RBaseString;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class HashKeyParamDef extends ParamDef {

  /**
   * Source of the allowed keys, of which keys are symbols, of whether keys are optional and of key
   * resolution; every method reads it.
   */
  private final ParamDefHash myHash;

  public HashKeyParamDef(ParamDefHash hash) {
    myHash = hash;
  }

  public void processAllVariants(@NotNull final RubyCallArgumentContext context, @NotNull final Consumer<LookupElement> elementsConsumer) {
    final RPsiElement value = context.getArgumentElement();

    final LanguageLevel languageLevel = RubyLanguageLevelPusher.getInstance().getLanguageLevelByElement(value);
    // A typed symbol already carries its colon, so no colon is added; otherwise ":" serves as the
    // 1.9 suffix or the old-style prefix, e.g. key "id" yields "id:" and ":id".
    final String prefix = (value instanceof RSymbol) ? "" : ":";
    // The 1.9 "key:" form is offered only when the element is not already a symbol and the file's
    // language level is not 1.8.
    final boolean mayHave19 = !(value instanceof RSymbol) && languageLevel != LanguageLevel.RUBY18;
    final Set<String> usedKeys = collectUsedKeys(value);

    for (final String key : myHash.getKeys(context)) {
      // Symbol-only keys make no sense inside a string, and keys already written earlier in the
      // same hash are not offered again.
      if ((myHash.isSymbolKey(key) && (value instanceof RBaseString)) || usedKeys.contains(key)) {
        continue;
      }
      if (mayHave19) {
        elementsConsumer.consume(createHashKeyCompletionVariant(key + prefix, value, true));
      }
      // The old form is dropped when the hash accepts only 1.9 syntax or the element is already a
      // 1.9-style key.
      if (!myHash.acceptsOnly19() && !(value instanceof RAssocKey)) {
        elementsConsumer.consume(createHashKeyCompletionVariant(prefix + key, value, false));
      }
    }
  }

  /**
   * Used keys are found only when the element sits in an association whose parent is an
   * association list or an expression list; in any other place the set is empty and no key is
   * filtered out.
   */
  private static Set<String> collectUsedKeys(RPsiElement value) {
    if (value.getParent() instanceof RAssoc) {
      final RAssoc theAssoc = (RAssoc) value.getParent();

      if (theAssoc.getParent() instanceof RAssocList) {
        final RAssocList assocList = (RAssocList) theAssoc.getParent();
        return collectUsedKeys(assocList.getElements(), theAssoc);
      }

      if (theAssoc.getParent() instanceof RListOfExpressions) {
        RListOfExpressions listOfExpressions = (RListOfExpressions) theAssoc.getParent();
        return collectUsedKeys(listOfExpressions.getElements(), theAssoc);
      }
    }

    return Collections.emptySet();
  }

  private static Set<String> collectUsedKeys(List<RPsiElement> elements, RAssoc theAssoc) {
    final Set<String> result = new HashSet<String>();
    for (RPsiElement element : elements) {
      if (element == theAssoc) {
        continue;
      }
      // Breaks at the first element that starts after the current association ends, so only keys
      // up to the current one count and later keys are still offered.
      if (element.getTextRange().getStartOffset() > theAssoc.getTextRange().getEndOffset()) {
        break;
      }
      if (element instanceof RAssoc) {
        RAssoc assoc = (RAssoc) element;
        final String keyText = assoc.getKeyText();
        // Associations whose key text is null add nothing.
        if (keyText != null) {
          result.add(keyText);
        }
      }
    }
    return result;
  }

  @NotNull
  public InspectionResult inspectReference(@NotNull final RubyCallArgumentContext context) {
    final RPsiElement value = context.getArgumentElement();

    //ignore unparsable references (foo => bar)
    if (!(value.getParent() instanceof RAssoc)) {
      return InspectionResult.createNotApplicableResult(value, "hash");
    }

    // The key is checked only when keys are required and the element is a symbol or string
    // literal; any other expression falls through to an OK result.
    if (!myHash.areKeysOptional() && (value instanceof RSymbol || value instanceof RStringLiteral)) {
      //check key in hash literal
      final String key = RubyPsiUtil.getElementText(value);

      if (!myHash.hasKey(context, key)) {
        return InspectionResult.createWarningResult(value,
          RBundle.message("inspection.paramdef.hash.unexpected.key", value.getText()));
      }

      // A known key declared as a symbol but written as a string literal gets a separate warning
      // that names the string's content.
      if (myHash.isSymbolKey(key) && (value instanceof RStringLiteral)) {
        return InspectionResult.createWarningResult(value,
          RBundle.message("inspection.paramdef.hash.unexpected.key.type", ((RStringLiteral) value).getContent()));
      }
    }

    return InspectionResult.createOkResult(value);
  }

  /**
   * Builds a lookup element whose insert handler works on the child element and the is19 flag
   * captured here.
   */
  public static LookupElement createHashKeyCompletionVariant(String keyTextPresentation, final RPsiElement child, final boolean is19) {
    return ParamDefImplUtil.createLookupElement(keyTextPresentation, null, child, RubyIcons.Ruby.Hash_key, new InsertHandler<LookupElement>() {

        public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
          final Editor editor = context.getEditor();
          final int tailOffset = context.getTailOffset();

          int offset;
          final PsiElement parent = child.getParent();
          if (parent instanceof RAssoc) {
            final RAssoc assoc = (RAssoc) parent;
            final RPsiElement key = assoc.getKey();
            assert key != null;
            final PsiElement value = assoc.getLastChild();
            assert value != null;

            // IDENTIFIER_END_OFFSET marks the end of the identifier that completion replaced.
            final int identifierEnd = context.getOffsetMap().getOffset(CompletionInitializationContext.IDENTIFIER_END_OFFSET);
            int adjust = 0;

            // For a 1.9 key, completing "id:" in front of an existing ":" leaves "::"; one colon
            // is deleted and the caret offset is shifted back by one.
            if (key instanceof RAssocKey) {
              final char nextChar = editor.getDocument().getCharsSequence().charAt(identifierEnd - 1);
              final char currentChar = editor.getDocument().getCharsSequence().charAt(identifierEnd);

              if (nextChar == ':' && currentChar == ':') {
                editor.getDocument().deleteString(identifierEnd - 1, identifierEnd);
                adjust = -1;
              }
            }

            // The caret moves past the gap the PSI shows between key end and value start. Example:
            // key ends at 2 and value starts at 6, so with identifierEnd 10 the caret goes to 14.
            offset = identifierEnd + value.getTextRange().getStartOffset() - key.getTextRange().getEndOffset() + adjust;
          }
          else {
            // When the element is not yet in an association, a separator is inserted and the caret
            // lands right after it: 4 characters for " => ", 1 for " ".
            if (!is19) {
              offset = tailOffset + 4;
              editor.getDocument().insertString(tailOffset, " => ");
            }
            else {
              offset = tailOffset + 1;
              editor.getDocument().insertString(tailOffset, " ");
            }
          }
          editor.getCaretModel().moveToOffset(offset);

          assert !PsiDocumentManager.getInstance(context.getProject()).isDocumentBlockedByPsi(
            editor.getDocument()) : "InsertHandler has left document locked by PSI operations: " + this;

          // The default tail for the typed completion character is applied at the tail offset
          // captured before any separator was inserted.
          final char completionChar = context.getCompletionChar();
          final TailType type = LookupItem.getDefaultTailType(completionChar);
          if (type != null) {
            type.processTail(editor, tailOffset);
          }

          editor.getScrollingModel().scrollToCaret(ScrollType.RELATIVE);
          editor.getSelectionModel().removeSelection();
        }
      }, RubyCompletionGrouping.PARAMDEF_HASH_KEY);
  }

  /**
   * Resolution is left entirely to the hash, which reads the argument from the context.
   */
  @Nullable
  public PsiElement resolveReference(@NotNull final RubyCallArgumentContext context) {
    return myHash.resolveKey(context);
  }
}
