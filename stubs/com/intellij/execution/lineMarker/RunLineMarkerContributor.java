// Stand-in for the host platform's com.intellij.execution.lineMarker.RunLineMarkerContributor.
package com.intellij.execution.lineMarker;

import com.intellij.execution.TestStateStorage;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import javax.swing.Icon;
import java.util.function.Function;

/** Puts run markers (with the last test result's icon) at the lines of the code that can be run. */
public abstract class RunLineMarkerContributor {
  /** A run marker: its icon, its actions and its tooltip. */
  public static class Info {
    public final Icon icon;
    public final AnAction[] actions;
    public final Function<? super PsiElement, String> tooltipProvider;

    public Info(Icon icon, Function<? super PsiElement, String> tooltipProvider, AnAction... actions) {
      this.icon = icon;
      this.actions = actions;
      this.tooltipProvider = tooltipProvider;
    }

    public Info(AnAction action) {
      this(null, null, action);
    }
  }

  public abstract Info getInfo(PsiElement element);

  public boolean producesAllPossibleConfigurations(PsiFile file) {
    return true;
  }

  /** A marker with the icon; the executors' run actions are not made by this stand-in. */
  public static Info withExecutorActions(Icon icon) {
    return new Info(icon, element -> "Run", new AnAction[0]);
  }

  /** The icon of the test's last result: failed, passed, or never run. */
  protected static Icon getTestStateIcon(String url, Project project, boolean isClass) {
    TestStateStorage.Record state = TestStateStorage.getInstance(project).getState(url);
    if (state == null) return isClass ? RUN_ALL : RUN;
    return state.magnitude >= FAILED_MAGNITUDE ? FAILED : PASSED;
  }

  /** The magnitude from which a recorded test result counts as failed. */
  public static final int FAILED_MAGNITUDE = 6;

  private static final Icon RUN = new StateIcon("run");
  private static final Icon RUN_ALL = new StateIcon("run all");
  private static final Icon PASSED = new StateIcon("passed");
  private static final Icon FAILED = new StateIcon("failed");

  /** A blank icon (icons are blank in the stand-in host) that names the state it stands for. */
  private static final class StateIcon implements Icon {
    private final String myName;

    StateIcon(String name) {
      myName = name;
    }

    @Override
    public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }

    @Override
    public String toString() {
      return myName;
    }
  }
}
