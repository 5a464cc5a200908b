// Stand-in for the host platform's com.intellij.psi.impl.source.resolve.DefaultParameterTypeInferencePolicy (Java PSI).
package com.intellij.psi.impl.source.resolve;

/** The usual way Java infers type arguments from parameters. */
public final class DefaultParameterTypeInferencePolicy {
  public static final DefaultParameterTypeInferencePolicy INSTANCE = new DefaultParameterTypeInferencePolicy();

  private DefaultParameterTypeInferencePolicy() {
  }
}
