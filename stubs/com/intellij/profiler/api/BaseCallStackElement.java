// Stand-in for the profiler framework's com.intellij.profiler.api.BaseCallStackElement.
package com.intellij.profiler.api;

import com.intellij.openapi.project.Project;
import com.intellij.psi.NavigatablePsiElement;

import java.util.Collections;
import java.util.List;

/** A frame of a sampled call stack. */
public abstract class BaseCallStackElement {
  public abstract String fullName();

  public String getMethodName() {
    return fullName();
  }

  public List<String> getElementPathParts() {
    return Collections.emptyList();
  }

  public int getLineNo() {
    return -1;
  }

  public boolean isNavigatable() {
    return false;
  }

  public NavigatablePsiElement[] calcNavigatables(Project project) {
    return new NavigatablePsiElement[0];
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof BaseCallStackElement && o.getClass() == getClass() && ((BaseCallStackElement)o).fullName().equals(fullName());
  }

  @Override
  public int hashCode() {
    return fullName().hashCode();
  }

  @Override
  public String toString() {
    return fullName();
  }
}
