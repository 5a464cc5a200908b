/*
 * Extends the editor's extend-selection behaviour to Ruby elements. canSelect accepts comments
 * that RubyCommentsSelectionHandler.mineComment claims, plus tokens whose element type is in the
 * BNF variable, function-name or string-content sets. select then returns the whole token range
 * for variables and function names, and defers to the base word selection for everything else.
 */
package org.jetbrains.plugins.ruby.ruby.actions.editor;

import com.intellij.codeInsight.editorActions.wordSelection.AbstractWordSelectioner;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.BNF;

public class RubyWordSelectionHandler extends AbstractWordSelectioner {
  @Override
  public boolean canSelect(@NotNull PsiElement e) {
    if (e instanceof PsiComment) {
      if (RubyCommentsSelectionHandler.mineComment(e)) {
        return true;
      }
    }
    ASTNode node = e.getNode();
    // Without an AST node the element type cannot be checked, so the element is rejected.
    if (node == null) {
      return false;
    }
    IElementType type = node.getElementType();
    return BNF.tVARS.contains(type) || 
           BNF.tFNAME.contains(type) ||
           BNF.tSTRING_LIKE_CONTENTS.contains(type);
  }

  // Unless camel-case word selection is on, variable and method names are selected as a whole: return list with the PSI element range.
  @Override
  public List<TextRange> select(@NotNull PsiElement e, @NotNull CharSequence editorText, int cursorOffset, @NotNull Editor editor) {
    // With camel-case words enabled, the base selectioner is used so it can stop at humps inside a
    // name.
    if (editor.getSettings().isCamelWords()) {
      return super.select(e, editorText, cursorOffset, editor);
    }
    ASTNode node = e.getNode();
    TextRange textRange = e.getTextRange();
    if (node != null) {
      IElementType type = node.getElementType();
      // String contents are accepted by canSelect but fall through to the base selection here.
      if (BNF.tVARS.contains(type) ||
          BNF.tFNAME.contains(type)) {
        return Collections.singletonList(textRange);
      }
    }
    return super.select(e, editorText, cursorOffset, editor);
  }
}
