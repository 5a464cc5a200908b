// Stand-in for the host platform's com.intellij.codeInsight.codeFragment.CodeFragment.
package com.intellij.codeInsight.codeFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** A selected piece of code: the variables flowing in and out of it, and whether it returns. */
public class CodeFragment {
  private final List<String> myInputVariables;
  private final List<String> myOutputVariables;
  private final boolean myReturnInstructionInside;

  public CodeFragment(Set<String> input, Set<String> output, boolean returnInside) {
    myInputVariables = new ArrayList<>(new TreeSet<>(input));
    myOutputVariables = new ArrayList<>(new TreeSet<>(output));
    myReturnInstructionInside = returnInside;
  }

  public Collection<String> getInputVariables() {
    return Collections.unmodifiableList(myInputVariables);
  }

  public Collection<String> getOutputVariables() {
    return Collections.unmodifiableList(myOutputVariables);
  }

  public boolean isReturnInstructionInside() {
    return myReturnInstructionInside;
  }
}
