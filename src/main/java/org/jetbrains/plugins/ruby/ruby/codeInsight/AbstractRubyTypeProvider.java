/*
 * Gives Ruby type providers a base whose block-parameter type lookup always answers null, so
 * subclasses need only override the lookups they can actually answer.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public abstract class AbstractRubyTypeProvider implements RubyTypeProvider {
  @Override
  @Nullable
  public RType getBlockParameterType(RPsiElement parameter, RPsiElement scope) {
    return null;
  }

}
