package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;

/**
 * The usage is the receiver object of a singleton method definition, def obj.name.
 */
public interface SingletonMethodAccess extends Access {
  /**
   * The def obj.name definition whose receiver object is this usage.
   */
  @NotNull
  RSingletonMethod getSingletonMethod();
}
