package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * The opening of a heredoc (&lt;&lt;~EOS): the expression that stands for the heredoc's value.
 */
public interface RHeredocId extends RExpression {
  /**
   * The heredoc's body; null in incomplete code.
   */
  @Nullable
  RHeredocValue getHeredocValue();

  /**
   * The identifier without prefix and quotes (EOS).
   */
  String getId();

  /**
   * The prefix: "&lt;&lt;", "&lt;&lt;-" or "&lt;&lt;~".
   */
  String getIdPrefix();
}
