// Stand-in for the host platform's com.intellij.icons.AllIcons.
package com.intellij.icons;

import com.intellij.ui.IconManager;

import javax.swing.Icon;

/** The host's own icons, by group; each is a blank icon from the stand-in icon loader. */
public final class AllIcons {
  private AllIcons() {
  }

  private static Icon load(String path) {
    return IconManager.getInstance().getIcon(path, AllIcons.class);
  }

  /**
   * Each group here holds only a few of the icons that the platform's AllIcons offers in it, so a
   * name that is not listed will not compile against this stub.
   */
  public static final class Actions {
    public static final Icon Compile = load("/actions/compile.svg");
    public static final Icon Download = load("/actions/download.svg");
    public static final Icon Lightning = load("/actions/lightning.svg");
    public static final Icon Profile = load("/actions/profile.svg");
    public static final Icon Refresh = load("/actions/refresh.svg");
  }

  public static final class Debugger {
    public static final Icon Console = load("/debugger/console.svg");
    public static final Icon Db_array = load("/debugger/db_array.svg");
    public static final Icon Db_disabled_exception_breakpoint = load("/debugger/db_disabled_exception_breakpoint.svg");
    public static final Icon Db_exception_breakpoint = load("/debugger/db_exception_breakpoint.svg");
    public static final Icon Db_primitive = load("/debugger/db_primitive.svg");
    public static final Icon Db_set_breakpoint = load("/debugger/db_set_breakpoint.svg");
    public static final Icon Db_watch = load("/debugger/db_watch.svg");
    public static final Icon Frame = load("/debugger/frame.svg");
    public static final Icon ThreadAtBreakpoint = load("/debugger/threadAtBreakpoint.svg");
    public static final Icon ThreadSuspended = load("/debugger/threadSuspended.svg");
    public static final Icon Value = load("/debugger/value.svg");
  }

  public static final class FileTypes {
    public static final Icon Config = load("/fileTypes/config.svg");
  }

  public static final class General {
    public static final Icon AddJdk = load("/general/addJdk.svg");
    public static final Icon ArrowDown = load("/general/arrowDown.svg");
    public static final Icon BalloonError = load("/general/balloonError.svg");
    public static final Icon BalloonWarning = load("/general/balloonWarning.svg");
    public static final Icon WarningDecorator = load("/general/warningDecorator.svg");
  }

  public static final class Graph {
    public static final Icon Print = load("/graph/print.svg");
    public static final Icon PrintPreview = load("/graph/printPreview.svg");
  }

  public static final class Gutter {
    public static final Icon ImplementingMethod = load("/gutter/implementingMethod.svg");
    public static final Icon OverridenMethod = load("/gutter/overridenMethod.svg");
    public static final Icon OverridingMethod = load("/gutter/overridingMethod.svg");
  }

  public static final class Modules {
    public static final Icon SourceRoot = load("/modules/sourceRoot.svg");
  }

  public static final class Nodes {
    public static final Icon Alias = load("/nodes/alias.svg");
    public static final Icon Aspect = load("/nodes/aspect.svg");
    public static final Icon Class = load("/nodes/class.svg");
    public static final Icon Constant = load("/nodes/constant.svg");
    public static final Icon DataSchema = load("/nodes/dataSchema.svg");
    public static final Icon ExceptionClass = load("/nodes/exceptionClass.svg");
    public static final Icon Folder = load("/nodes/folder.svg");
    public static final Icon Function = load("/nodes/function.svg");
    public static final Icon Gvariable = load("/nodes/gvariable.svg");
    public static final Icon Include = load("/nodes/include.svg");
    public static final Icon LogFolder = load("/nodes/logFolder.svg");
    public static final Icon Method = load("/nodes/method.svg");
    public static final Icon ModelClass = load("/nodes/modelClass.svg");
    public static final Icon Models = load("/nodes/models.svg");
    public static final Icon NewParameter = load("/nodes/newParameter.svg");
    public static final Icon Parameter = load("/nodes/parameter.svg");
    public static final Icon PpWeb = load("/nodes/ppWeb.svg");
    public static final Icon StaticMark = load("/nodes/staticMark.svg");
    public static final Icon Test = load("/nodes/test.svg");
    public static final Icon TestIgnored = load("/nodes/testIgnored.svg");
    public static final Icon Variable = load("/nodes/variable.svg");
  }

  public static final class ToolbarDecorator {
    public static final Icon Export = load("/toolbarDecorator/export.svg");
  }

  public static final class Vcs {
    public static final Icon Folders = load("/vcs/folders.svg");
  }

  public static final class Welcome {
    public static final Icon CreateNewProject = load("/welcome/createNewProject.svg");
  }
}
