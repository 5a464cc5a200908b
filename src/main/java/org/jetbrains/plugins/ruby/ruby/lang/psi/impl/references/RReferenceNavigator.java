package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references;

public class RReferenceNavigator {
  private RReferenceNavigator() {
  }
}
