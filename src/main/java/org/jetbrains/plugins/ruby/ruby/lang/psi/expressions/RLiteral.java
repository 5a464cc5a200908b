package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * Some literal value.
 */
public interface RLiteral extends RExpression {
    /**
     * Returns content of expression.
     *
     * @return Content of expression.
     */
    String getContent();
}
