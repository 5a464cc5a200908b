// Stand-in for the host platform's com.intellij.execution.testframework.sm.runner.SMTestLocator.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Location;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.List;

/** Finds the code of a test from the location hint ("protocol://path") that the test run reported. */
public interface SMTestLocator {
  List<Location> getLocation(String protocol, String path, Project project, GlobalSearchScope scope);
}
