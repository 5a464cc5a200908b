/*
 * Marks a PSI element that can hand back its list of Ruby statements on request.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RStatementsProvider extends PsiElement {
    List<RPsiElement> findStatements();
}
