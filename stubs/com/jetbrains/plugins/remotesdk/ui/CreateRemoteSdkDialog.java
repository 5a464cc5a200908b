// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.remotesdk.ui.CreateRemoteSdkDialog.
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.RemoteSdkFactoryImpl;
import com.intellij.remote.RemoteSdkProperties;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The dialog that sets up a remote interpreter: its form gives the interpreter's data, which is
 * checked against the existing interpreters before it is kept. What the person enters in the form is
 * given beforehand ({@link #enterIntoNextDialog}), as the stand-in host answers dialogs.
 */
public abstract class CreateRemoteSdkDialog<T> extends DialogWrapper {
  protected final Project myProject;
  protected final Collection<Sdk> myExistingSdks;
  private CreateRemoteSdkForm<T> myForm;
  private T myCreatedData;
  private String myValidationError;

  protected CreateRemoteSdkDialog(Project project, Collection<Sdk> existingSdks) {
    super(project, true);
    myProject = project;
    myExistingSdks = new ArrayList<>(existingSdks);
  }

  protected abstract RemoteSdkFactoryImpl<T> createRemoteSdkFactory();

  protected abstract CreateRemoteSdkForm<T> createRemoteSdkForm();

  protected abstract boolean isModified(T oldData, T newData);

  /** Whether the data may be kept; the subclass reports a clash through validationFailed. */
  protected boolean validateRemoteSdkData(T data) {
    return true;
  }

  protected void validationFailed(String message, boolean addDefaultHelpersPath) {
    myValidationError = message;
    setErrorText(message);
  }

  public String getValidationError() {
    return myValidationError;
  }

  protected String getDefaultHelpersPath() {
    return "";
  }

  public CreateRemoteSdkForm<T> getForm() {
    if (myForm == null) myForm = createRemoteSdkForm();
    return myForm;
  }

  /** The interpreter path field of the form. */
  @Override
  protected javax.swing.JComponent createCenterPanel() {
    javax.swing.JPanel panel = new javax.swing.JPanel(new java.awt.BorderLayout());
    panel.add(getForm().myInterpreterPathField, java.awt.BorderLayout.NORTH);
    return panel;
  }

  private static volatile String[] ourEntered;

  /** What the person enters in the next remote interpreter dialog: the kind of connection, its fields as one line, the interpreter path. */
  public static void enterIntoNextDialog(String kind, String connection, String interpreterPath) {
    ourEntered = new String[]{kind, connection, interpreterPath};
  }

  @Override
  public void show() {
    String[] entered = ourEntered;
    ourEntered = null;
    if (entered != null) {
      getForm().setConnection(entered[0], entered[1]);
      getForm().setInterpreterPath(entered[2]);
    }
    super.show();
  }

  @Override
  protected ValidationInfo doValidate() {
    return getForm().validateRemoteInterpreter();
  }

  /**
   * Takes the form's data (helpers in the default helpers folder where the data names none), and keeps it when it passes
   * validation: the dialog closes with OK once the SDK is made.
   */
  protected void doOKAction() {
    myValidationError = null;
    T data;
    try {
      data = getForm().createSdkData();
    }
    catch (RemoteSdkException e) {
      validationFailed(e.getMessage(), false);
      return;
    }
    if (data instanceof RemoteSdkProperties properties && (properties.getHelpersPath() == null || properties.getHelpersPath().isEmpty())) {
      properties.setHelpersPath(getDefaultHelpersPath());
    }
    if (data != null && validateRemoteSdkData(data)) {
      myCreatedData = data;
      try {
        mySdk = createRemoteSdkFactory().createRemoteSdk(myProject, data, null, myExistingSdks);
        super.doOKAction();
      }
      catch (RemoteSdkException e) {
        validationFailed(e.getMessage(), false);
      }
    }
  }

  private Sdk mySdk;

  /** The SDK made from the data the dialog created, or null when it made none. */
  public Sdk getSdk() {
    return mySdk;
  }
}
