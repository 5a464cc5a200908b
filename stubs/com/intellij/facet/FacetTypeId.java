// Stand-in for the host platform's com.intellij.facet.FacetTypeId.
package com.intellij.facet;

/** The id of a facet type, typed by its facet class. */
public class FacetTypeId<F extends Facet> {
  private final String myDebugName;

  public FacetTypeId(String debugName) {
    myDebugName = debugName;
  }

  @Override
  public String toString() {
    return myDebugName;
  }
}
