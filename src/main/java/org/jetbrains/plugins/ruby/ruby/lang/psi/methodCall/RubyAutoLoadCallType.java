/*
 * Adds nothing to RubyFileCallType and only passes the given id to its constructor.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.annotations.NonNls;

/**
 * Call type for 'autoload' calls
 */
public class RubyAutoLoadCallType extends RubyFileCallType {
  public RubyAutoLoadCallType(@NonNls String id) {
    super(id);
  }
}
