// Stand-in for the host platform's com.intellij.execution.BeforeRunTask.
package com.intellij.execution;

import com.intellij.openapi.util.Key;
import org.jdom.Element;

/** A task that runs before a run configuration starts; saved as its "enabled" attribute and its own ones. */
public abstract class BeforeRunTask<T extends BeforeRunTask<?>> implements Cloneable {
  private final Key<T> myProviderId;
  private boolean myEnabled = true;

  protected BeforeRunTask(Key<T> providerId) {
    myProviderId = providerId;
  }

  public Key<T> getProviderId() {
    return myProviderId;
  }

  public boolean isEnabled() {
    return myEnabled;
  }

  public void setEnabled(boolean enabled) {
    myEnabled = enabled;
  }

  public void writeExternal(Element element) {
    element.setAttribute("enabled", String.valueOf(myEnabled));
  }

  public void readExternal(Element element) {
    String enabled = element.getAttributeValue("enabled");
    myEnabled = enabled == null || Boolean.parseBoolean(enabled);
  }

  @Override
  @SuppressWarnings("unchecked")
  public T clone() {
    try {
      return (T)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
