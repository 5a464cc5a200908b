package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modules;

public class RModuleNavigator {
  private RModuleNavigator() {
  }
}
