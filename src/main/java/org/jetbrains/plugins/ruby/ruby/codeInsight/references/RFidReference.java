/*
 * Reference from an RFid node through RNamedReference, never treated as a constant reference.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RFid;

public class RFidReference extends RNamedReference {

  public RFidReference(final RFid fid, final RPsiElement context) {
    super(fid, context);
  }

  protected boolean isConstantReference() {
    // Fixed false, whatever the element holds.
    return false;
  }
}
