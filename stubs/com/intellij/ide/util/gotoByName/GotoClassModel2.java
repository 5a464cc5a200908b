// Stand-in for the host platform's com.intellij.ide.util.gotoByName.GotoClassModel2.
package com.intellij.ide.util.gotoByName;

import com.intellij.ide.util.NavigationItemListCellRenderer;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import standin.Host;

import javax.swing.ListCellRenderer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * "Go to class": the names and items that the class contributors registered in plugin.xml
 * (com.intellij.gotoClassContributor) give, filtered by {@link #acceptItem}.
 */
public class GotoClassModel2 implements ChooseByNameModel {
  private static final String CONTRIBUTORS = "com.intellij.gotoClassContributor";

  private final Project myProject;
  private boolean myCheckBoxState;

  public GotoClassModel2(Project project) {
    myProject = project;
  }

  public Project getProject() {
    return myProject;
  }

  protected boolean acceptItem(NavigationItem item) {
    return true;
  }

  private static List<Object> contributors() {
    try {
      return Host.get().extensions(CONTRIBUTORS);
    }
    catch (IllegalStateException notStarted) {
      return List.of();
    }
  }

  private static Object call(Object target, String name, Object... args) {
    for (Method method : target.getClass().getMethods()) {
      if (method.getName().equals(name) && method.getParameterCount() == args.length) {
        try {
          return method.invoke(target, args);
        }
        catch (ReflectiveOperationException e) {
          throw new IllegalStateException("Cannot call " + name + " on " + target, e);
        }
      }
    }
    return null;
  }

  @Override
  public String[] getNames(boolean checkBoxState) {
    Set<String> names = new LinkedHashSet<>();
    for (Object contributor : contributors()) {
      Object result = call(contributor, "getNames", myProject, checkBoxState);
      if (result instanceof String[] array) names.addAll(Arrays.asList(array));
    }
    return names.toArray(new String[0]);
  }

  @Override
  public Object[] getElementsByName(String name, boolean checkBoxState, String pattern) {
    List<Object> items = new ArrayList<>();
    for (Object contributor : contributors()) {
      Object result = call(contributor, "getItemsByName", name, pattern, myProject, checkBoxState);
      if (result instanceof Object[] array) {
        for (Object item : array) {
          if (item instanceof NavigationItem navigationItem && acceptItem(navigationItem)) items.add(item);
        }
      }
    }
    return items.toArray();
  }

  @Override
  public String getElementName(Object element) {
    return element instanceof NavigationItem item ? item.getName() : String.valueOf(element);
  }

  @Override
  public String getFullName(Object element) {
    // This stub gives the short name; the platform's model gives the qualified name that a class
    // contributor provides.
    return getElementName(element);
  }

  @Override public String getPromptText() { return "Enter class name:"; }
  @Override public String getNotInMessage() { return "No matches found in project"; }
  @Override public String getNotFoundMessage() { return "Class not found"; }
  @Override public String getCheckBoxName() { return "Include non-project classes"; }
  /**
   * Held only in this object, starting false; the platform's model keeps it in the project's
   * stored properties.
   */
  @Override public boolean loadInitialCheckBoxState() { return myCheckBoxState; }
  @Override public void saveInitialCheckBoxState(boolean state) { myCheckBoxState = state; }
  @Override public ListCellRenderer getListCellRenderer() { return new NavigationItemListCellRenderer(); }
  /**
   * Fixed here; the platform's model collects each class contributor's qualified-name separator.
   */
  @Override public String[] getSeparators() { return new String[]{"::", "."}; }
  @Override public String getHelpId() { return "procedures.navigating.goto.class"; }
  @Override public boolean willOpenEditor() { return true; }
  @Override public boolean useMiddleMatching() { return true; }
}
