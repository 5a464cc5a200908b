/*
 * Extends word selection in ERB files so that a Ruby element spanning injection tags can grow to
 * cover the whole tags. canSelect limits it to Ruby elements whose file uses the ERB view
 * provider. select looks up the injection tag at each end of the element. It offers at most one
 * range, from the start of the first tag to the end of the last.
 */
package org.jetbrains.plugins.ruby.erb.codeInsight;

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.ERbFileViewProvider;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;
import org.jetbrains.plugins.ruby.erb.psi.ERbRubyInjectionTag;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

public class ERbWordSelectionHandler extends ExtendWordSelectionHandlerBase {
  @Override
  public boolean canSelect(@NotNull final PsiElement e) {
    return e.getLanguage() instanceof RubyLanguage && e.getContainingFile().getViewProvider() instanceof ERbFileViewProvider;
  }

  @Override
  public List<TextRange> select(@NotNull final PsiElement e, @NotNull final CharSequence editorText, final int cursorOffset, @NotNull final Editor editor) {
    // The widened range is offered only if it fits inside the parent's range. This keeps the step
    // nested between the element and its parent.
    final TextRange parentRange = e.getParent().getTextRange();
    final FileViewProvider viewProvider = e.getContainingFile().getViewProvider();
    final List<TextRange> result = new ArrayList<TextRange>();
    if (viewProvider instanceof ERbFileViewProvider) {
      final ERbRubyInjectionTag injectionAtStart = findInjectionAt(viewProvider, e.getTextRange().getStartOffset());
      final ERbRubyInjectionTag injectionAtEnd = findInjectionAt(viewProvider, e.getTextRange().getEndOffset());
      // When either end falls outside an injection tag, the list stays empty and no extra step is
      // offered.
      if (injectionAtStart != null && injectionAtEnd != null) {
        final TextRange range = new TextRange(injectionAtStart.getTextRange().getStartOffset(), injectionAtEnd.getTextRange().getEndOffset());
        if (parentRange.contains(range)) {
          result.add(range);
        }
      }
    }
    return result;
  }

  @Nullable
  private static ERbRubyInjectionTag findInjectionAt(final FileViewProvider viewProvider, final int cursorOffset) {
    final PsiElement rhtmlElement = viewProvider.findElementAt(cursorOffset, ERbLanguage.RHTML);
    return PsiTreeUtil.getParentOfType(rhtmlElement, ERbRubyInjectionTag.class, false);
  }
}
