/*
 * PSI element for a block's parameter list, with all its behaviour inherited from
 * RCommandArgumentListImpl.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RBlockArgumentList;

/**
 * The parameters of a block: { |a, b| ... }.
 */
public class RBlockArgumentListImpl extends RCommandArgumentListImpl implements RBlockArgumentList {
  public RBlockArgumentListImpl(@NotNull final ASTNode node) {
    // Listing, adding parameters and visiting all come from the superclass, so Ruby visitors see
    // this as visitRArgumentList.
    super(node);
  }
}
