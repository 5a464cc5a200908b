/*
 * PSI element exposing a single nullable expression; RSingletonMethod returns it from
 * getClassObject.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RClassObject extends RPsiElement {

    @Nullable
    RPsiElement getExpression();
}
