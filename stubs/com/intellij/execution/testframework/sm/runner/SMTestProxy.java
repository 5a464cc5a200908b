// Stand-in for the host platform's com.intellij.execution.testframework.sm.runner.SMTestProxy.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.execution.Location;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A suite or test of a run read from service messages, with its state, output and failure. */
public class SMTestProxy extends AbstractTestProxy {
  public enum State {NOT_RUN, RUNNING, PASSED, FAILED, ERROR, IGNORED, TERMINATED}

  private final String myName;
  private final boolean myIsSuite;
  private final String myLocationUrl;
  private SMTestProxy myParent;
  private final List<SMTestProxy> myChildren = new ArrayList<>();
  private State myState = State.NOT_RUN;
  private Long myDuration;
  private String myErrorMessage;
  private String myStacktrace;
  private final StringBuilder myOutput = new StringBuilder();
  private SMTestLocator myLocator;

  public SMTestProxy(String name, boolean isSuite, String locationUrl) {
    myName = name;
    myIsSuite = isSuite;
    myLocationUrl = locationUrl;
  }

  public void addChild(SMTestProxy child) {
    myChildren.add(child);
    child.myParent = this;
    if (child.myLocator == null) child.myLocator = myLocator;
  }

  public void setLocator(SMTestLocator locator) {
    myLocator = locator;
  }

  @Override
  public String getName() {
    return myName;
  }

  public boolean isSuite() {
    return myIsSuite;
  }

  @Override
  public SMTestProxy getParent() {
    return myParent;
  }

  @Override
  public List<SMTestProxy> getChildren() {
    return Collections.unmodifiableList(myChildren);
  }

  @Override
  public boolean isLeaf() {
    return myChildren.isEmpty();
  }

  /** A test's own state; a suite's is the worst of its children's: failed, then running, then passed. */
  public State getState() {
    if (!myIsSuite || myChildren.isEmpty()) return myState;
    boolean running = false;
    boolean allIgnored = true;
    for (SMTestProxy child : myChildren) {
      State state = child.getState();
      if (state == State.FAILED || state == State.ERROR || state == State.TERMINATED) return state;
      if (state == State.RUNNING) running = true;
      if (state != State.IGNORED) allIgnored = false;
    }
    if (running || myState == State.RUNNING) return State.RUNNING;
    return allIgnored ? State.IGNORED : State.PASSED;
  }

  public void setStarted() {
    myState = State.RUNNING;
  }

  public void setFinished() {
    if (myState == State.RUNNING || myState == State.NOT_RUN) myState = State.PASSED;
  }

  public void setTestFailed(String message, String stacktrace, boolean testError) {
    // A second failure replaces the first message and stack trace here. The platform's proxy keeps
    // both.
    myState = testError ? State.ERROR : State.FAILED;
    myErrorMessage = message;
    myStacktrace = stacktrace;
  }

  public void setTestIgnored(String message) {
    myState = State.IGNORED;
    myErrorMessage = message;
  }

  public void setTerminated() {
    if (myState == State.RUNNING) myState = State.TERMINATED;
    for (SMTestProxy child : myChildren) child.setTerminated();
  }

  public void setDuration(long milliseconds) {
    myDuration = milliseconds;
  }

  public String getErrorMessage() {
    return myErrorMessage;
  }

  public void addOutput(String text) {
    myOutput.append(text);
  }

  public String getOutput() {
    return myOutput.toString();
  }

  @Override
  public boolean isDefect() {
    State state = getState();
    return state == State.FAILED || state == State.ERROR || state == State.TERMINATED;
  }

  @Override
  public boolean isPassed() {
    return getState() == State.PASSED;
  }

  @Override
  public boolean isIgnored() {
    return getState() == State.IGNORED;
  }

  @Override
  public boolean isInProgress() {
    return getState() == State.RUNNING;
  }

  @Override
  public String getLocationUrl() {
    return myLocationUrl;
  }

  /** The place of the test's code, found by the run's test locator from the location hint. */
  @Override
  public Location getLocation(Project project, GlobalSearchScope searchScope) {
    if (myLocationUrl == null || myLocator == null) return null;
    int separator = myLocationUrl.indexOf("://");
    if (separator < 0) return null;
    List<Location> locations = myLocator.getLocation(myLocationUrl.substring(0, separator), myLocationUrl.substring(separator + 3), project,
                                                     searchScope);
    return locations.isEmpty() ? null : locations.get(0);
  }

  /** The root of a test run's tree. */
  public static class SMRootTestProxy extends SMTestProxy {
    private String myPresentation;

    public SMRootTestProxy() {
      super("[root]", true, null);
    }

    public void setPresentation(String presentation) {
      myPresentation = presentation;
    }

    public String getPresentation() {
      return myPresentation;
    }
  }
}
