// Stand-in for the host platform's com.intellij.execution.testframework.AbstractTestProxy.
package com.intellij.execution.testframework;

import com.intellij.execution.Location;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.List;

/** A node of the test tree: a suite or a test, with its result. */
public abstract class AbstractTestProxy {
  public abstract String getName();

  public abstract AbstractTestProxy getParent();

  public abstract List<? extends AbstractTestProxy> getChildren();

  public abstract boolean isLeaf();

  public abstract boolean isDefect();

  public abstract boolean isPassed();

  public abstract boolean isIgnored();

  public abstract boolean isInProgress();

  public abstract String getLocationUrl();

  public abstract Location getLocation(Project project, GlobalSearchScope searchScope);

  /** This node and all nodes below it, depth first. */
  public List<AbstractTestProxy> getAllTests() {
    List<AbstractTestProxy> result = new ArrayList<>();
    result.add(this);
    for (AbstractTestProxy child : getChildren()) result.addAll(child.getAllTests());
    return result;
  }

  @Override
  public String toString() {
    return getName();
  }
}
