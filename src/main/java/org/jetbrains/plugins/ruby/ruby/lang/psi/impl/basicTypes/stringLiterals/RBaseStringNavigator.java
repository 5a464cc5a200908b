package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals;

public class RBaseStringNavigator {
  private RBaseStringNavigator() {
  }
}
