package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

public class RBlockCallNavigator {
  private RBlockCallNavigator() {
  }
}
