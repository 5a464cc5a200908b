/*
 * Registers method-name parameter definitions for Object's method, public_method, public_send and
 * send; the two public_ variants add a PUBLIC visibility filter so only public methods resolve.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.CoreFqns;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;

public final class RubyParamDefProvider extends NewBaseParamDefProvider {
  @Override
  protected void registerParamDefs() {
    paramDef(CoreFqns.OBJECT_METHOD,        false, methodRef());
    paramDef(CoreFqns.OBJECT_PUBLIC_METHOD, false, methodRef().withVisibility(Visibility.PUBLIC));
    paramDef(CoreFqns.OBJECT_PUBLIC_SEND,   false, methodRef().withVisibility(Visibility.PUBLIC));
    paramDef(CoreFqns.OBJECT_SEND,          false, methodRef());
  }
}
