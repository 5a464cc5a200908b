// Stand-in for the host platform's com.intellij.psi.impl.source.resolve.DefaultParameterTypeInferencePolicy.
package com.intellij.psi.impl.source.resolve;

public class DefaultParameterTypeInferencePolicy {
}
