// Stand-in for the host platform's com.intellij.lang.Commenter.
package com.intellij.lang;

/** How a language writes comments ("lang.commenter"). */
public interface Commenter {
  String getLineCommentPrefix();

  String getBlockCommentPrefix();

  String getBlockCommentSuffix();

  default String getCommentedBlockCommentPrefix() {
    return null;
  }

  default String getCommentedBlockCommentSuffix() {
    return null;
  }
}
