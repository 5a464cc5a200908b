/*
 * A return statement's values come two ways: the list node as written, which may be null, and a
 * list of value elements declared not null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;

/**
 * return values
 */
public interface RReturnStatement extends RControlStructureStatement {
  @Nullable
  RListOfExpressions getReturnList();

  @NotNull
  List<RPsiElement> getReturnValues();
}
