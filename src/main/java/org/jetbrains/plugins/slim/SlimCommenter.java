/*
 * Handles line commenting in Slim files, where filter blocks can embed other languages.
 * createLineCommentingState records the language at the start of each selected line: the filter's
 * content language inside a filter, and Slim otherwise. commentLine, uncommentLine and
 * isLineCommented look up that list at the line number minus the start line, then use that
 * language's own line comment prefix. Block comments are not supported: the block hooks return
 * null, do nothing, or return the range unchanged.
 */
package org.jetbrains.plugins.slim;

import com.intellij.codeInsight.generation.CommenterDataHolder;
import com.intellij.codeInsight.generation.IndentedCommenter;
import com.intellij.codeInsight.generation.SelfManagingCommenter;
import com.intellij.lang.Commenter;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageCommenters;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.text.CharArrayUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.slim.psi.impl.SlimFilterImpl;

public final class SlimCommenter implements IndentedCommenter, SelfManagingCommenter<SlimCommenter.SlimCommenterData> {
  /**
   * A slash followed by a space. When uncommenting plain Slim, the bare slash is also recognized.
   */
  @NonNls private static final String LINE_COMMENT_PREFIX = "/ ";

  @NotNull
  @Override
  public String getLineCommentPrefix() {
    return LINE_COMMENT_PREFIX;
  }

  @Nullable
  @Override
  public String getBlockCommentPrefix() {
    return null;
  }

  @Nullable
  @Override
  public String getBlockCommentSuffix() {
    return null;
  }

  @Override
  public String getCommentedBlockCommentPrefix() {
    return null;
  }

  @Override
  public String getCommentedBlockCommentSuffix() {
    return null;
  }

  @Override
  public Boolean forceIndentedLineComment() {
    // Tells the platform to place line comments at the line's indentation.
    return true;
  }

  @Override
  @NotNull
  public SlimCommenterData createLineCommentingState(int startLine, int endLine, @NotNull Document document, @NotNull PsiFile file) {
    return new SlimCommenterData(startLine, endLine, document, file);
  }

  @Override
  @Nullable
  public SlimCommenterData createBlockCommentingState(int selectionStart, int selectionEnd, @NotNull Document document, @NotNull PsiFile file) {
    return null;
  }

  @Override
  public void commentLine(int line, int offset, @NotNull Document document, @NotNull SlimCommenterData data) {
    final Language commenterLanguage = data.getLanguages().get(line - data.getStartLineNumber());
    final String commentPrefix = LanguageCommenters.INSTANCE.forLanguage(commenterLanguage).getLineCommentPrefix();
    // If the language has no line comment prefix, the line is left as it is.
    if (commentPrefix != null) {
      document.insertString(offset, commentPrefix);
    }
  }

  @Override
  public void uncommentLine(int line, int offset, @NotNull Document document, @NotNull SlimCommenterData data) {
    // Deletes exactly the variant that matched, so "/ x" loses two characters and "/x" loses one.
    final String commentPrefix = getLineCommentPrefixThatCommentsTheLine(line, offset, document, data);

    if (commentPrefix != null) {
      document.deleteString(offset, offset + commentPrefix.length());
    }
  }

  @Override
  public boolean isLineCommented(int line, int offset, @NotNull Document document, @NotNull SlimCommenterData data) {
    return getLineCommentPrefixThatCommentsTheLine(line, offset, document, data) != null;
  }

  /**
   * @return line comment prefix if the given line is currently commented, <code>null</code> otherwise
   */
  @Nullable
  private static String getLineCommentPrefixThatCommentsTheLine(int line, int offset, @NotNull Document document, @NotNull SlimCommenterData data) {
    final Language commenterLanguage = data.getLanguages().get(line - data.getStartLineNumber());
    final String commentPrefix = LanguageCommenters.INSTANCE.forLanguage(commenterLanguage).getLineCommentPrefix();
    // The full prefix goes in first and is tried first. For "/ x" this removes the slash and its
    // space; checking the trimmed "/" first would leave the space behind.
    final List<String> commentPrefixVariants = new ArrayList<String>();
    if (commentPrefix != null) {
      commentPrefixVariants.add(commentPrefix);
      // for plain Slim, the prefix without its trailing space also counts
      if (commenterLanguage == SlimLanguage.INSTANCE) {
        commentPrefixVariants.add(commentPrefix.trim());
      }
    }
    for (String commentPrefixVariant : commentPrefixVariants) {
      // The match starts at the given offset only, with no skipping of spaces before the prefix.
      if (CharArrayUtil.regionMatches(document.getCharsSequence(), offset, commentPrefixVariant)) {
        return commentPrefixVariant;
      }
    }

    return null;
  }

  @Override
  @Nullable
  public String getCommentPrefix(int line, @NotNull Document document, @NotNull SlimCommenterData data) {
    return null;
  }

  @Override
  @Nullable
  public TextRange getBlockCommentRange(int selectionStart, int selectionEnd, @NotNull Document document, @NotNull SlimCommenterData data) {
    return null;
  }

  @Override
  @Nullable
  public String getBlockCommentPrefix(int selectionStart, @NotNull Document document, @NotNull SlimCommenterData data) {
    return null;
  }

  @Override
  @Nullable
  public String getBlockCommentSuffix(int selectionEnd, @NotNull Document document, @NotNull SlimCommenterData data) {
    return null;
  }

  @Override
  public void uncommentBlockComment(int startOffset, int endOffset, Document document, SlimCommenterData data) {
    // no-op
  }

  @Override
  @NotNull
  public TextRange insertBlockComment(int startOffset, int endOffset, Document document, SlimCommenterData data) {
    // Inserts nothing and hands back the selection range unchanged.
    return new TextRange(startOffset, endOffset);
  }

  /**
   * State for one commenting operation: one language per line from startLine to endLine, captured
   * when the operation starts and read by the line methods through the offset from
   * startLineNumber.
   */
  static class SlimCommenterData extends CommenterDataHolder {
    private final List<Language> myLanguages; // embedded language for every line
    private final int startLineNumber;

    SlimCommenterData(int startLine, int endLine, @NotNull Document document, @NotNull PsiFile file) {
      startLineNumber = startLine;
      final List<Language> tempLanguages = new ArrayList<Language>();
      for (int i = startLine; i <= endLine; i++) {
        final int lineStartOffset = document.getLineStartOffset(i);
        final PsiElement element = file.findElementAt(lineStartOffset);
        // getParentOfType returns null when the element is null, such as when nothing is found at
        // the offset, so that line counts as Slim.
        final PsiElement filter = PsiTreeUtil.getParentOfType(element, SlimFilterImpl.class);
        if (filter != null) {
          // The filter's second child is taken as its content, which requires a filter node to
          // have at least two children.
          final PsiElement filterContent = filter.getChildren()[1];
          tempLanguages.add(filterContent.getLanguage());
        }
        else {
          tempLanguages.add(SlimLanguage.INSTANCE);
        }
      }
      myLanguages = tempLanguages;
    }

    public List<Language> getLanguages() {
      return myLanguages;
    }

    public int getStartLineNumber() {
      return startLineNumber;
    }
  }
}
