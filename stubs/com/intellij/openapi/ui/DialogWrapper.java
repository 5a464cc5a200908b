// Stand-in for the host platform's com.intellij.openapi.ui.DialogWrapper.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with a center panel and OK/Cancel buttons. The stand-in host has no one to click: {@link #show()} builds
 * the panel, prints the dialog, and takes the default answer, OK, if the dialog validates and OK is enabled.
 */
public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  public static final int CLOSE_EXIT_CODE = CANCEL_EXIT_CODE;
  public static final int NEXT_USER_EXIT_CODE = 2;

  public static final String DEFAULT_ACTION = "DefaultAction";

  private final Project myProject;
  private final Component myParent;
  private final JRootPane myRootPane = new JRootPane();
  private final JPanel myContentPanel = new JPanel(new BorderLayout());
  private final JLabel myErrorLabel = new JLabel();
  private final List<Disposable> myDisposables = new ArrayList<>();
  protected final Disposable myDisposable = this::disposeIfNeeded;
  private String myTitle = "";
  private boolean myModal = true;
  private boolean myResizable = true;
  private int myButtonsAlignment = SwingConstants.RIGHT;
  private int myExitCode = CANCEL_EXIT_CODE;
  private boolean myInitialized;
  private boolean myDisposed;
  private Dimension mySize;

  protected final Action myOKAction = new OkAction();
  protected final Action myCancelAction = new CancelAction();
  protected final Action myHelpAction = new DialogWrapperAction("Help") {
    @Override
    protected void doAction(ActionEvent e) {
      doHelpAction();
    }
  };

  protected DialogWrapper(Project project) {
    this(project, true);
  }

  protected DialogWrapper(Project project, boolean canBeParent) {
    myProject = project;
    myParent = null;
  }

  protected DialogWrapper(boolean canBeParent) {
    this((Project)null, canBeParent);
  }

  protected DialogWrapper(Component parent, boolean canBeParent) {
    myProject = null;
    myParent = parent;
  }

  /** Builds the content: the center panel, the error line and the buttons. */
  protected void init() {
    if (myInitialized) return;
    myInitialized = true;
    JComponent north = createNorthPanel();
    JComponent center = createCenterPanel();
    if (north != null) myContentPanel.add(north, BorderLayout.NORTH);
    if (center != null) myContentPanel.add(center, BorderLayout.CENTER);
    JPanel south = new JPanel(new BorderLayout());
    south.add(myErrorLabel, BorderLayout.NORTH);
    JPanel buttons = new JPanel(new FlowLayout(myButtonsAlignment == SwingConstants.CENTER ? FlowLayout.CENTER
                                               : myButtonsAlignment == SwingConstants.LEFT ? FlowLayout.LEFT : FlowLayout.RIGHT));
    for (Action action : createActions()) {
      if (action != null) buttons.add(new JButton(action));
    }
    south.add(buttons, BorderLayout.CENTER);
    myContentPanel.add(south, BorderLayout.SOUTH);
    myRootPane.setContentPane(myContentPanel);
  }

  protected abstract JComponent createCenterPanel();

  protected JComponent createNorthPanel() {
    return null;
  }

  protected Action[] createActions() {
    return getHelpId() == null ? new Action[]{getOKAction(), getCancelAction()}
                               : new Action[]{getOKAction(), getCancelAction(), getHelpAction()};
  }

  public JComponent getPreferredFocusedComponent() {
    return null;
  }

  protected String getHelpId() {
    return null;
  }

  protected void doHelpAction() {
    // Only prints the help id here, where the platform opens the help topic.
    System.out.println("[dialog] help: " + getHelpId());
  }

  /** Null when the dialog's input is valid, else what is wrong. */
  protected ValidationInfo doValidate() {
    return null;
  }

  protected void initValidation() {
    // Validates once, now; the platform keeps validating on a timer while the dialog is open.
    ValidationInfo info = doValidate();
    setErrorText(info == null ? null : info.message);
  }

  protected Action getOKAction() { return myOKAction; }
  protected Action getCancelAction() { return myCancelAction; }
  protected Action getHelpAction() { return myHelpAction; }

  public Project getProject() { return myProject; }

  public void setTitle(String title) { myTitle = title == null ? "" : title; }
  public String getTitle() { return myTitle; }

  protected void setOKButtonText(String text) { myOKAction.putValue(Action.NAME, text); }
  protected void setCancelButtonText(String text) { myCancelAction.putValue(Action.NAME, text); }

  protected void setOKActionEnabled(boolean enabled) { myOKAction.setEnabled(enabled); }
  public boolean isOKActionEnabled() { return myOKAction.isEnabled(); }

  public void setModal(boolean modal) { myModal = modal; }
  public boolean isModal() { return myModal; }
  public void setResizable(boolean resizable) { myResizable = resizable; }

  protected void setButtonsAlignment(int alignment) { myButtonsAlignment = alignment; }

  public void setSize(int width, int height) {
    mySize = new Dimension(width, height);
    myRootPane.setSize(mySize);
  }

  public Dimension getSize() { return mySize != null ? mySize : myRootPane.getPreferredSize(); }

  public void pack() {
    myRootPane.setSize(myRootPane.getPreferredSize());
    myRootPane.doLayout();
  }

  protected void setErrorText(String text) {
    myErrorLabel.setText(text);
    if (text != null && !text.isEmpty()) System.out.println("[dialog] " + myTitle + ": " + text);
  }

  protected void setErrorText(String text, JComponent component) {
    // The component is ignored here; the platform shows the error beside that component.
    setErrorText(text);
  }

  /** Enables OK as the input allows; subclasses that check their input call this after a change. */
  protected void validateButtons() {
    initValidation();
  }

  /**
   * Does nothing here; the platform lets the window resize itself to its content.
   */
  protected void setAutoAdjustable(boolean autoAdjustable) {
  }

  /** The key under which the dialog's size and place are kept between runs, or null to keep none. */
  protected String getDimensionServiceKey() {
    return null;
  }

  public Component getContentPane() { return myContentPanel; }
  public JRootPane getRootPane() { return myRootPane; }
  public Component getOwner() { return myParent; }

  public Disposable getDisposable() { return myDisposable; }

  /** Prints the dialog and answers it with the default choice: OK when the input validates, else Cancel. */
  public void show() {
    init();
    pack();
    System.out.println("[dialog] " + myTitle);
    String typed = takeTyped();
    List<String> chosen = ourChosen;
    ourChosen = null;
    Component focused = typed == null ? null : getPreferredFocusedComponent() != null ? getPreferredFocusedComponent() : firstField(myContentPanel);
    if (focused instanceof javax.swing.text.JTextComponent field) field.setText(typed);
    else if (focused instanceof javax.swing.JComboBox<?> box && box.isEditable()) box.getEditor().setItem(typed);
    if (chosen != null) {
      choose(myContentPanel, chosen);
      validateButtons();
    }
    ValidationInfo problem = doValidate();
    if (problem != null) {
      setErrorText(problem.message);
      doCancelAction();
    }
    else if (isOKActionEnabled()) {
      doOKAction();
    }
    else {
      doCancelAction();
    }
    if (!myDisposed) close(myExitCode);
  }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  public int getExitCode() { return myExitCode; }
  public boolean isOK() { return myExitCode == OK_EXIT_CODE; }
  /**
   * Always false here, as no window is ever shown; the platform's is true while the dialog is
   * open.
   */
  public boolean isShowing() { return false; }
  public boolean isDisposed() { return myDisposed; }

  protected void doOKAction() {
    if (isOKActionEnabled()) close(OK_EXIT_CODE);
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  public final void close(int exitCode) {
    close(exitCode, exitCode != CANCEL_EXIT_CODE);
  }

  public final void close(int exitCode, boolean isOk) {
    myExitCode = exitCode;
    disposeIfNeeded();
  }

  private void disposeIfNeeded() {
    if (myDisposed) return;
    myDisposed = true;
    dispose();
  }

  /** Releases what the dialog holds; subclasses call super. */
  protected void dispose() {
    for (Disposable disposable : myDisposables) disposable.dispose();
    myDisposables.clear();
  }

  /** A "do not ask again" check box under a dialog's message. */
  public interface DoNotAskOption {
    boolean isToBeShown();

    void setToBeShown(boolean toBeShown, int exitCode);

    boolean canBeHidden();

    boolean shouldSaveOptionsOnCancel();

    String getDoNotShowMessage();
  }

  /** An action of the dialog's button row. */
  protected abstract class DialogWrapperAction extends AbstractAction {
    protected DialogWrapperAction(String name) {
      super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      doAction(e);
    }

    protected abstract void doAction(ActionEvent e);
  }

  protected class OkAction extends DialogWrapperAction {
    protected OkAction() {
      super("OK");
      putValue(DEFAULT_ACTION, Boolean.TRUE);
    }

    @Override
    protected void doAction(ActionEvent e) {
      ValidationInfo info = doValidate();
      if (info != null) {
        setErrorText(info.message);
        return;
      }
      doOKAction();
    }
  }

  protected class CancelAction extends DialogWrapperAction {
    protected CancelAction() {
      super("Cancel");
    }

    @Override
    protected void doAction(ActionEvent e) {
      doCancelAction();
    }
  }

  private static volatile String ourTyped;
  private static volatile List<String> ourChosen;

  /** With no preferred one, the focus goes to the first field that takes typing, as a window's focus order gives it. */
  private static Component firstField(Component component) {
    if (component instanceof javax.swing.text.JTextComponent || component instanceof javax.swing.JComboBox<?> box && box.isEditable()) return component;
    if (!(component instanceof java.awt.Container container)) return null;
    for (Component child : container.getComponents()) {
      Component field = firstField(child);
      if (field != null) return field;
    }
    return null;
  }

  /** Ticks the check boxes whose labels are chosen and clears the others; a list box selects its chosen item. */
  private static void choose(Component component, List<String> chosen) {
    if (component instanceof javax.swing.JCheckBox box) box.setSelected(chosen.contains(box.getText()));
    if (component instanceof javax.swing.JComboBox<?> box && !box.isEditable()) {
      for (int i = 0; i < box.getItemCount(); i++) {
        if (chosen.contains(String.valueOf(box.getItemAt(i)))) box.setSelectedIndex(i);
      }
    }
    if (component instanceof java.awt.Container container) {
      for (Component child : container.getComponents()) choose(child, chosen);
    }
  }

  /** What the person types into the focused field of the next dialog that shows, before it is answered; null types nothing. */
  public static void typeIntoNextDialog(String text) {
    // This hook exists only in this stub; the platform's dialog has no such method.
    ourTyped = text;
  }

  /** What was typed for the dialog that shows now (a message box's input too); the next one gets nothing. */
  static String takeTyped() {
    String typed = ourTyped;
    ourTyped = null;
    return typed;
  }

  /** What the person chooses in the next dialog that shows, by the labels of its check boxes and list items; null keeps its choice. */
  public static void chooseInNextDialog(List<String> labels) {
    ourChosen = labels;
  }
}
