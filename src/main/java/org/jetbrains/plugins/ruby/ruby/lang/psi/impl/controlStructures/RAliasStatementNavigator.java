package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

public class RAliasStatementNavigator {
  private RAliasStatementNavigator() {
  }
}
