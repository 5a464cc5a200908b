// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.impl.GherkinFeatureImpl.
package org.jetbrains.plugins.cucumber.psi.impl;

import org.jetbrains.plugins.cucumber.psi.GherkinFeature;
import org.jetbrains.plugins.cucumber.psi.GherkinStepsHolder;

import java.util.List;

public class GherkinFeatureImpl extends GherkinPsiElementBase implements GherkinFeature {
  private final String myName;

  GherkinFeatureImpl(GherkinFileImpl file, int start, int end, String name) {
    super(file, start, end);
    myName = name;
  }

  @Override
  public String getFeatureName() {
    return myName;
  }

  @Override
  public GherkinStepsHolder[] getScenarios() {
    List<GherkinStepsHolder> holders = childrenOf(GherkinStepsHolder.class);
    for (GherkinRuleImpl rule : childrenOf(GherkinRuleImpl.class)) {
      holders.addAll(rule.childrenOf(GherkinStepsHolder.class));
    }
    return holders.toArray(new GherkinStepsHolder[0]);
  }
}
