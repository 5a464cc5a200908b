package org.jetbrains.plugins.ruby.ruby.lang;

import com.intellij.lang.Commenter;

/**
 * How Ruby code is commented: {@code #} for a line, {@code =begin}/{@code =end} for a block (their
 * lines must start at the first column). Template commenters, such as Slim's, ask for it for their
 * Ruby lines.
 */
public class RubyCommenter implements Commenter {
  @Override
  public String getLineCommentPrefix() {
    return "#";
  }

  @Override
  public String getBlockCommentPrefix() {
    // The newlines put =begin and =end on lines of their own, apart from the commented code.
    return "=begin\n";
  }

  @Override
  public String getBlockCommentSuffix() {
    return "\n=end\n";
  }
}
