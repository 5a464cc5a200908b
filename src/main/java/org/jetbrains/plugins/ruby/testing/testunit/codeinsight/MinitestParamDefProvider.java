/*
 * Declares the expected arguments of Module#infect_an_assertion for the Ruby parameter-definition
 * machinery. The first is a public method reference resolved against Object and
 * Minitest::Assertions or MiniTest::Assertions, the second is left undeclared, and the third is a
 * boolean or the string "reverse".
 */
package org.jetbrains.plugins.ruby.testing.testunit.codeinsight;

import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.NewBaseParamDefProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefExpressionConvertable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;

public class MinitestParamDefProvider extends NewBaseParamDefProvider {
  @Override
  protected void registerParamDefs() {
    paramDef("Module",
             "infect_an_assertion",
             new ParamDefExpressionConvertable[]{
               methodRef("Object", Visibility.PUBLIC, module("Minitest::Assertions", "MiniTest::Assertions")),
               null,
               either(bool(), oneOf(s("reverse")))
             }
    );
  }
}
