// Stand-in for the host platform's com.intellij.execution.configuration.EnvironmentVariablesComponent.
package com.intellij.execution.configuration;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.util.LinkedHashMap;
import java.util.Map;

/** The field of a run configuration editor where environment variables are set. */
public class EnvironmentVariablesComponent extends JPanel {
  private final JLabel myLabel = new JLabel("Environment variables:");
  private Map<String, String> myEnvs = new LinkedHashMap<>();
  private boolean myPassParentEnvs = true;
  private JComponent myAnchor;

  /**
   * Only a label in this stub; the host platform's component also has a text field for editing the
   * variables.
   */
  public EnvironmentVariablesComponent() {
    add(myLabel);
  }

  public JLabel getLabel() {
    return myLabel;
  }

  public Map<String, String> getEnvs() {
    return new LinkedHashMap<>(myEnvs);
  }

  public void setEnvs(Map<String, String> envs) {
    myEnvs = envs == null ? new LinkedHashMap<>() : new LinkedHashMap<>(envs);
  }

  public boolean isPassParentEnvs() {
    return myPassParentEnvs;
  }

  public void setPassParentEnvs(boolean passParentEnvs) {
    myPassParentEnvs = passParentEnvs;
  }

  public JComponent getAnchor() {
    return myAnchor;
  }

  public void setAnchor(JComponent anchor) {
    myAnchor = anchor;
  }
}
