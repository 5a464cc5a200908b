// Stand-in for the host platform's com.intellij.codeInspection.ex.JobDescriptor.
package com.intellij.codeInspection.ex;

/** One kind of job of a batch inspection run, with the count of its steps done. */
public class JobDescriptor {
  private final String myDisplayName;
  private int myDoneAmount;

  public JobDescriptor(String displayName) {
    myDisplayName = displayName;
  }

  public String getDisplayName() {
    return myDisplayName;
  }

  public int getDoneAmount() {
    return myDoneAmount;
  }

  public void setDoneAmount(int doneAmount) {
    myDoneAmount = doneAmount;
  }
}
