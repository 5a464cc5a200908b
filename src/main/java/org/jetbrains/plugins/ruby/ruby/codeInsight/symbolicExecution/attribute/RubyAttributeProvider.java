/*
 * Registers the nil, string-value and type attribute keys with the given registry, passing each
 * one's single shared INSTANCE in the order of the calls below.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.attribute;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.attribute.AttributeProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.attribute.AttributeRegistry;

public class RubyAttributeProvider implements AttributeProvider {
  @Override
  public void registerAttributes(@NotNull AttributeRegistry registry) {
    registry.registerAttribute(NilAttribute.INSTANCE);
    registry.registerAttribute(StringValueAttribute.INSTANCE);
    registry.registerAttribute(TypeAttribute.INSTANCE);
  }
}
