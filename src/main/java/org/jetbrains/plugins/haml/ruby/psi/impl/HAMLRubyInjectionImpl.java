/*
 * Composite PSI node for an injected Ruby fragment, built on the Ruby-in-HAML root element type.
 */
package org.jetbrains.plugins.haml.ruby.psi.impl;

import com.intellij.psi.impl.source.tree.CompositePsiElement;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.haml.ruby.HAMLRubyElementTypes;
import org.jetbrains.plugins.haml.ruby.psi.HAMLRubyInjection;

public class HAMLRubyInjectionImpl extends CompositePsiElement implements HAMLRubyInjection {

  public HAMLRubyInjectionImpl() {
    super(HAMLRubyElementTypes.RUBY_DECLARATIONS_IN_HAML_ROOT);
  }

  @NonNls
  @Override
  public String toString() {
    return "Ruby injection:" + getName();
  }
}
