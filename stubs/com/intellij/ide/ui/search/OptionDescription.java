// Stand-in for the host platform's com.intellij.ide.ui.search.OptionDescription.
package com.intellij.ide.ui.search;

/** An option that settings search finds: its text and the settings page it is on. */
public class OptionDescription implements Comparable<OptionDescription> {
  private final String myOption;
  private final String myConfigurableId;
  private final String myHit;
  private final String myPath;

  public OptionDescription(String option, String configurableId, String hit, String path) {
    myOption = option;
    myConfigurableId = configurableId;
    myHit = hit;
    myPath = path;
  }

  public OptionDescription(String hit) {
    this(null, null, hit, null);
  }

  public String getOption() { return myOption; }
  public String getPath() { return myPath; }

  @Override
  public int compareTo(OptionDescription other) {
    return String.valueOf(myHit).compareTo(String.valueOf(other.myHit));
  }

  @Override
  public String toString() {
    return myHit;
  }
}
