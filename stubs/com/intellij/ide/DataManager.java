// Stand-in for the host platform's com.intellij.ide.DataManager.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import standin.Host;

import javax.swing.JComponent;
import java.awt.Component;
import java.awt.KeyboardFocusManager;

/**
 * Builds the data context of a component: the component and its parents that are {@link DataProvider}s
 * (or carry one as the client property {@link #CLIENT_PROPERTY_DATA_PROVIDER}) answer first, then the host's project.
 */
public class DataManager {
  public static final String CLIENT_PROPERTY_DATA_PROVIDER = "DataProvider";

  private static DataManager ourStandalone;
  private static volatile Component ourFocusOwner;

  public static DataManager getInstance() {
    if (ApplicationManager.getApplication() != null) {
      DataManager manager = ApplicationManager.getApplication().getService(DataManager.class);
      if (manager != null) return manager;
    }
    synchronized (DataManager.class) {
      if (ourStandalone == null) ourStandalone = new DataManager();
      return ourStandalone;
    }
  }

  public DataContext getDataContext(Component component) {
    return dataId -> {
      for (Component c = component; c != null; c = c.getParent()) {
        DataProvider provider = c instanceof DataProvider p ? p
                                : c instanceof JComponent j && j.getClientProperty(CLIENT_PROPERTY_DATA_PROVIDER) instanceof DataProvider p ? p
                                : null;
        if (provider != null) {
          Object data = provider.getData(dataId);
          if (data != null) return data;
        }
      }
      if (PlatformDataKeys.CONTEXT_COMPONENT.is(dataId)) return component;
      if (CommonDataKeys.PROJECT.is(dataId)) return hostProject();
      return null;
    };
  }

  public DataContext getDataContext() {
    Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    return getDataContext(owner != null ? owner : ourFocusOwner);
  }

  /** The stand-in host has no keyboard focus: the launcher names the component that has it while it performs an action there. */
  public static void setFocusOwner(Component component) {
    ourFocusOwner = component;
  }

  /** The data context of the component that has the focus, given at once. */
  public com.intellij.openapi.util.AsyncResult<DataContext> getDataContextFromFocus() {
    // Given at once in this stub; the platform answers only after pending focus changes settle.
    return com.intellij.openapi.util.AsyncResult.done(getDataContext());
  }

  private static Object hostProject() {
    try {
      return Host.get().project;
    }
    catch (IllegalStateException notStarted) {
      return null;
    }
  }
}
