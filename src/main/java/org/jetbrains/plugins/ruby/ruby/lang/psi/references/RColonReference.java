/*
 * Reference node type that exposes its constants as a list.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.references;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

/**
 * :: identifier, :: constant, etc.
 */
public interface RColonReference extends RReference {
  List<RConstant> getConstantList();
}
