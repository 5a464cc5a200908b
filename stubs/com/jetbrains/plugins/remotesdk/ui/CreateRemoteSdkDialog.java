// Stand-in for the Remote Interpreters plug-in: com.jetbrains.plugins.remotesdk.ui.CreateRemoteSdkDialog.
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.RemoteSdkFactoryImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The dialog that sets up a remote interpreter: its form gives the interpreter's data, which is
 * checked against the existing interpreters before it is kept.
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

  /** Takes the form's data, and keeps it when it passes validation. */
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
    if (data != null && validateRemoteSdkData(data)) {
      myCreatedData = data;
      try {
        mySdk = createRemoteSdkFactory().createRemoteSdk(myProject, data, null, myExistingSdks);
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
