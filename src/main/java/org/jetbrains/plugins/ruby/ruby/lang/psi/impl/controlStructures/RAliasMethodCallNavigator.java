package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

public class RAliasMethodCallNavigator {
  private RAliasMethodCallNavigator() {
  }
}
