package org.jetbrains.plugins.ruby.rails.actions.generators.actions;

import com.intellij.openapi.extensions.AbstractExtensionPointBean;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.util.xmlb.annotations.Attribute;

import org.jetbrains.plugins.ruby.rails.actions.LazyInstance;

/**
 * Names the action class that runs a generator with its own dialog (the generator's name is the id); the class
 * needs a constructor taking the generator's name.
 */
public class GeneratorActionBean extends AbstractExtensionPointBean {
  public static final ExtensionPointName<GeneratorActionBean> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.generatorAction");

  @Attribute("id")
  public String id;

  @Attribute("actionClass")
  public String actionClass;

  /**
   * Built from actionClass with id as its only constructor argument, so the named class must
   * accept the generator's name as a single String.
   */
  private final LazyInstance<SimpleGeneratorAction> myAction = new LazyInstance<SimpleGeneratorAction>() {
    @Override
    protected Class<SimpleGeneratorAction> getInstanceClass() throws ClassNotFoundException {
      return findExtensionClass(actionClass);
    }

    @Override
    protected Object[] getCostructorParams() {
      return new Object[]{id};
    }
  };

  /**
   * Each call goes through myAction, and the class is looked up only when an action is asked for.
   */
  public SimpleGeneratorAction getAction() {
    return myAction.getValue();
  }
}
