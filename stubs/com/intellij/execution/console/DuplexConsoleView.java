// Stand-in for the host platform's com.intellij.execution.console.DuplexConsoleView.
package com.intellij.execution.console;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.actionSystem.AnAction;

import javax.swing.JComponent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Two consoles in one place, one of them shown; which one is remembered under a key. */
public class DuplexConsoleView<S extends ConsoleView, T extends ConsoleView> implements ConsoleView {
  /**
   * Which console is shown is remembered here only in memory for this program's life; the platform
   * saves this choice in its stored properties.
   */
  private static final Map<String, Boolean> ourPrimaryEnabled = new ConcurrentHashMap<>();

  private final S myPrimary;
  private final T mySecondary;
  private final String myStateStorageKey;
  private boolean myPrimaryEnabled;

  public DuplexConsoleView(S primaryConsoleView, T secondaryConsoleView, String stateStorageKey) {
    myPrimary = primaryConsoleView;
    mySecondary = secondaryConsoleView;
    myStateStorageKey = stateStorageKey;
    myPrimaryEnabled = stateStorageKey == null || ourPrimaryEnabled.getOrDefault(stateStorageKey, true);
  }

  public void enableConsole(boolean primary) {
    myPrimaryEnabled = primary;
    if (myStateStorageKey != null) ourPrimaryEnabled.put(myStateStorageKey, primary);
  }

  public boolean isPrimaryConsoleEnabled() {
    return myPrimaryEnabled;
  }

  public S getPrimaryConsoleView() {
    return myPrimary;
  }

  public T getSecondaryConsoleView() {
    return mySecondary;
  }

  private ConsoleView current() {
    return myPrimaryEnabled ? myPrimary : mySecondary;
  }

  @Override
  public void print(String text, ConsoleViewContentType contentType) {
    myPrimary.print(text, contentType);
  }

  @Override
  public void clear() {
    myPrimary.clear();
    mySecondary.clear();
  }

  @Override
  public void scrollTo(int offset) {
    current().scrollTo(offset);
  }

  @Override
  public void attachToProcess(ProcessHandler processHandler) {
    myPrimary.attachToProcess(processHandler);
    mySecondary.attachToProcess(processHandler);
  }

  @Override
  public void setOutputPaused(boolean value) {
    myPrimary.setOutputPaused(value);
    mySecondary.setOutputPaused(value);
  }

  @Override
  public boolean isOutputPaused() {
    return current().isOutputPaused();
  }

  @Override
  public boolean hasDeferredOutput() {
    return myPrimary.hasDeferredOutput() || mySecondary.hasDeferredOutput();
  }

  @Override
  public void performWhenNoDeferredOutput(Runnable runnable) {
    current().performWhenNoDeferredOutput(runnable);
  }

  @Override
  public void setHelpId(String helpId) {
    myPrimary.setHelpId(helpId);
    mySecondary.setHelpId(helpId);
  }

  @Override
  public void addMessageFilter(Filter filter) {
    myPrimary.addMessageFilter(filter);
    mySecondary.addMessageFilter(filter);
  }

  @Override
  public void printHyperlink(String hyperlinkText, HyperlinkInfo info) {
    myPrimary.printHyperlink(hyperlinkText, info);
  }

  @Override
  public int getContentSize() {
    return current().getContentSize();
  }

  @Override
  public boolean canPause() {
    return current().canPause();
  }

  @Override
  public AnAction[] createConsoleActions() {
    return current().createConsoleActions();
  }

  @Override
  public void allowHeavyFilters() {
    myPrimary.allowHeavyFilters();
    mySecondary.allowHeavyFilters();
  }

  @Override
  public JComponent getComponent() {
    return current().getComponent();
  }

  @Override
  public JComponent getPreferredFocusableComponent() {
    return current().getPreferredFocusableComponent();
  }

  @Override
  public void dispose() {
    myPrimary.dispose();
    mySecondary.dispose();
  }
}
