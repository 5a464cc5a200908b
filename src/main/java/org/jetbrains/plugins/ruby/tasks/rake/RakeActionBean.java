/*
 * Declares, through an extension point, a rake action class by name. getAction creates that class
 * through a LazyInstance, passing the full command as its single constructor argument.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.xmlb.annotations.Attribute;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.actions.LazyInstance;

public class RakeActionBean extends AbstractExtensionPointBean {
  public static final ExtensionPointName<RakeActionBean> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.rakeAction");

  @Attribute("id")
  public String id;

  @Attribute("actionClass")
  public String actionClass;

  /**
   * One holder is shared by all getAction calls on this bean, and the command is stored on it just
   * before getValue, so the two calls must stay in this order.
   */
  private final MyLazyInstance myHandler = new MyLazyInstance();

  public RakeAction getAction(@NotNull String fullCommand) {
    myHandler.setFullCmd(fullCommand);
    return myHandler.getValue();
  }

  private final class MyLazyInstance extends LazyInstance<RakeAction> {
    private String myFullCmd;

    @Override
    protected Class<RakeAction> getInstanceClass() {
      // The class is resolved from the actionClass attribute, so the attribute must name a
      // RakeAction type.
      return findExtensionClass(actionClass);
    }

    @Override
    protected Object[] getCostructorParams() {
      // The array has a single String entry, which must match a one-String constructor such as
      // RakeAction(String).
      return new Object[] {myFullCmd};
    }

    public void setFullCmd(@NotNull String fullCommand) {
      myFullCmd = fullCommand;
    }
  }
}
