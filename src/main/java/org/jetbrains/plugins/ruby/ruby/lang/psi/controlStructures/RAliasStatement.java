/*
 * An alias statement backed by RAliasStub; each of its two names is offered both as a nullable PSI
 * element and as a string declared not null, so callers can read names without a null check.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import com.intellij.psi.StubBasedPsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RAliasStub;

/**
 * alias new_name old_name
 */
public interface RAliasStatement extends RPsiElement, StubBasedPsiElement<RAliasStub> {
  @Nullable
  RPsiElement getPsiNewName();

  @Nullable
  RPsiElement getPsiOldName();

  @NotNull
  String getNewName();

  @NotNull
  String getOldName();
}
