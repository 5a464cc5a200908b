package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

public class RArrayNavigator {
  private RArrayNavigator() {
  }
}
