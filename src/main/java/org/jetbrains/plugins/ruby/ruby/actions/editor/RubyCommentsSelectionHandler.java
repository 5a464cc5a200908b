/*
 * Extend-selection step for comments in Ruby or a language derived from it: when such a comment is
 * selected, the selection grows to the range RubyCommentsUtil.getLineCommentsRange reports for
 * that comment.
 */
package org.jetbrains.plugins.ruby.ruby.actions.editor;

import com.intellij.codeInsight.editorActions.wordSelection.AbstractWordSelectioner;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;

public class RubyCommentsSelectionHandler extends AbstractWordSelectioner {
  public boolean canSelect(@NotNull PsiElement e) {
    return e instanceof PsiComment && mineComment(e);
  }

  /**
   * Only one range is offered, taken from the comment element alone; the text, offset and editor
   * arguments play no part.
   */
  public List<TextRange> select(@NotNull PsiElement e, @NotNull CharSequence editorText, int cursorOffset, @NotNull Editor editor) {
    return Collections.singletonList(RubyCommentsUtil.getLineCommentsRange(e));
  }

  /**
   * isKindOf also accepts languages that have Ruby as their base, not only Ruby itself.
   */
  static boolean mineComment(PsiElement e) {
    return e.getLanguage().isKindOf(RubyFileType.RUBY.getLanguage());
  }
}
