/*
 * Holds one shared call-type instance per command; ALL lists them in extend, include, prepend
 * order.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.util.containers.ContainerUtil;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;

public interface RubyIncludeExtendCallTypes {
  String EXTEND_COMMAND = "extend";
  String INCLUDE_COMMAND = "include";
  String PREPEND_COMMAND = "prepend";

  RubyCallType<List<FQN>> INCLUDE_CALL = new RubyIncludeExtendCallType(INCLUDE_COMMAND);
  RubyCallType<List<FQN>> PREPEND_CALL = new RubyIncludeExtendCallType(PREPEND_COMMAND);
  /**
   * indexStub compares against this instance by identity to compute its extend flag.
   */
  RubyCallType<List<FQN>> EXTEND_CALL = new RubyIncludeExtendCallType(EXTEND_COMMAND);

  List<RubyCallType<?>> ALL = ContainerUtil.immutableList(EXTEND_CALL, INCLUDE_CALL, PREPEND_CALL);
}
