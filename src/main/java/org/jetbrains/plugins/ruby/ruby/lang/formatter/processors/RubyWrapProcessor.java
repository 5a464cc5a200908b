package org.jetbrains.plugins.ruby.ruby.lang.formatter.processors;

import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides where the formatter may break Ruby lines. Ruby gives line ends a meaning (a line end
 * ends a statement), so the formatter keeps the breaks as written and adds none.
 */
public class RubyWrapProcessor {
  public RubyWrapProcessor(@NotNull final CommonCodeStyleSettings settings) {
  }

  /**
   * The wrap of a child block: none, for the reason above.
   */
  @Nullable
  public Wrap getChildWrap(@NotNull final ASTNode parent, @NotNull final ASTNode child) {
    // Null means no wrap for any child, so reformatting never breaks a line or joins lines that
    // Ruby reads as separate statements.
    return null;
  }
}
