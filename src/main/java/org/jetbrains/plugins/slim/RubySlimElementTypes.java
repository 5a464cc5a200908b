/*
 * Declares the compound-statement element type for Ruby in Slim, whose PSI nodes are built by
 * SlimCompoundStatementImpl.
 */
package org.jetbrains.plugins.slim;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;

public interface RubySlimElementTypes {

  IElementType COMPOUND_STATEMENT = new RubyElementType("Ruby Slim Compound statement",
                                                        SlimCompoundStatementImpl::new);
}
