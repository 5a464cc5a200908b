// Stand-in for the host platform's com.intellij.execution.impl.ConsoleViewImpl.
package com.intellij.execution.impl;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.util.ArrayList;
import java.util.List;

/**
 * A console (a panel of its own) that prints what it is given to standard output (errors to standard error) and keeps the
 * text; the message filters run over each whole line, and the links they find print after it.
 */
public class ConsoleViewImpl extends JPanel implements ConsoleView {
  /** Put on a console's editor: the console view that shows in it. */
  public static final Key<ConsoleViewImpl> CONSOLE_VIEW_IN_EDITOR_VIEW = Key.create("CONSOLE_VIEW_IN_EDITOR_VIEW");

  private final Project myProject;
  private final boolean myViewer;
  private final StringBuilder myText = new StringBuilder();
  private final StringBuilder myLine = new StringBuilder();
  private final List<Filter> myFilters = new ArrayList<>();
  private final List<Filter.ResultItem> myLinks = new ArrayList<>();
  private boolean myPaused;

  public ConsoleViewImpl(Project project, boolean viewer) {
    myProject = project;
    myViewer = viewer;
  }

  public Project getProject() {
    return myProject;
  }

  public boolean isViewer() {
    return myViewer;
  }

  @Override
  public synchronized void print(String text, ConsoleViewContentType contentType) {
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      myText.append(c);
      myLine.append(c);
      if (c == '\n') applyFilters();
    }
  }

  private void applyFilters() {
    String line = myLine.toString();
    myLine.setLength(0);
    if (myFilters.isEmpty()) return;
    Filter.Result result = Filter.applyAll(myFilters, line, myText.length());
    if (result != null) myLinks.addAll(result.getResultItems());
  }

  /** The links that the filters found so far, with offsets into getText(). */
  public synchronized List<Filter.ResultItem> getLinks() {
    return new ArrayList<>(myLinks);
  }

  public synchronized String getText() {
    return myText.toString();
  }

  @Override
  public synchronized void clear() {
    myText.setLength(0);
    myLine.setLength(0);
    myLinks.clear();
  }

  @Override
  public void scrollTo(int offset) {
  }

  @Override
  public void attachToProcess(ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        print(event.getText(), ConsoleViewContentType.getConsoleViewType(outputType));
      }
    });
  }

  @Override
  public void setOutputPaused(boolean value) {
    // Only stores the flag; the platform's console stops showing new output while paused, but this
    // one keeps appending.
    myPaused = value;
  }

  @Override
  public boolean isOutputPaused() {
    return myPaused;
  }

  @Override
  public boolean hasDeferredOutput() {
    // Always false here, as text goes straight into the buffer; the platform's console buffers
    // output and flushes it later.
    return false;
  }

  @Override
  public void performWhenNoDeferredOutput(Runnable runnable) {
    // Runs at once, unlike the platform, which waits for buffered output to flush.
    runnable.run();
  }

  @Override
  public void setHelpId(String helpId) {
  }

  @Override
  public synchronized void addMessageFilter(Filter filter) {
    myFilters.add(filter);
  }

  @Override
  public synchronized void printHyperlink(String hyperlinkText, HyperlinkInfo info) {
    int start = myText.length();
    print(hyperlinkText, ConsoleViewContentType.NORMAL_OUTPUT);
    myLinks.add(new Filter.ResultItem(start, myText.length(), info));
  }

  @Override
  public synchronized int getContentSize() {
    return myText.length();
  }

  @Override
  public boolean canPause() {
    return true;
  }

  @Override
  public AnAction[] createConsoleActions() {
    // None here; the platform's console gives actions such as soft wrap and scroll to end.
    return new AnAction[0];
  }

  @Override
  public void allowHeavyFilters() {
  }

  @Override
  public JComponent getComponent() {
    return this;
  }

  @Override
  public JComponent getPreferredFocusableComponent() {
    return getComponent();
  }

  @Override
  public void dispose() {
  }
}
