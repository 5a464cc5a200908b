/*
 * Resolves a string argument naming a file or folder to the matching PSI file or directory, and
 * builds the warning shown when it does not resolve. The base folder is chosen in this order: a
 * named Rails root from rootMethod, then the application root for global or slash-prefixed paths,
 * then the folder of the file holding the call. The last path segment is matched against the
 * children of the folder that the rest of the path names.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class FileRefParam extends ParamDefBase {

  /**
   * When true, only paths starting with '/' resolve; others yield null.
   */
  protected boolean globalOnly;
  /**
   * One of "view_root", "model_root" or "controller_root" selects that root; any other non-null
   * value leaves the root null, so nothing resolves.
   */
  protected String rootMethod;
  /**
   * When true, a child whose name equals the last segment exactly resolves to a directory.
   */
  protected boolean directory;

  public FileRefParam(boolean globalOnly, @Nullable String rootMethod, boolean directory) {
    this.globalOnly = globalOnly;
    this.rootMethod = rootMethod;
    this.directory = directory;
  }

  public FileRefParam(boolean globalOnly) {
    this(globalOnly, null, false);
  }

  public FileRefParam() {
    this(true);
  }

  @Override
  public @Nullable PsiElement resolveReference(@NotNull final RubyCallArgumentContext context) {

    String text = elementText(context);
    if (text.length() == 0) {
      return null;
    }

    final boolean atRoot = text.charAt(0) == '/';

    if (globalOnly && !atRoot) {
      return null;
    }

    final RailsApp app = railsApp(context);

    if (app == null) {
      return null;
    }

    VirtualFile root = null;
    if (rootMethod != null) {
      final String name = rootMethod;
      if ("view_root".equals(name)) {
        root = viewRoot(context);
      } else if ("model_root".equals(name)) {
        root = modelRoot(context);
      } else if ("controller_root".equals(name)) {
        root = controllerRoot(context);
      }
    } else if (globalOnly || atRoot) {
      root = app.getRailsApplicationRoot();
      if (atRoot) {
        text = text.substring(1);
      }
    } else {
      final VirtualFile rootFile = context.getArgumentElement().getContainingFile().getVirtualFile();
      root = rootFile != null ? rootFile.getParent() : null;
    }

    if (root == null) {
      return null;
    }
    // For "app/views/x", pos is 9, so the folder is root plus "app/views/" and the name is "x";
    // with no slash, pos is -1 and the whole text is matched in root itself.
    final int pos = text.lastIndexOf('/');
    final VirtualFile folder = pos > 0 ? root.findFileByRelativePath(text.substring(0, pos + 1)) : root;
    if (folder == null) {
      return null;
    }
    final String name = pos > 0 ? text.substring(pos + 1) : text;
    for (final VirtualFile file : folder.getChildren()) {
      final PsiManager m = PsiManager.getInstance(context.getProject());
      final String childName = file.getName();
      if (directory && name.equals(childName)) {
        return m.findDirectory(file);
      }
      // A file matches when its name starts with the segment plus a dot, so "x" finds "x.rb" or
      // "x.html.erb"; the first such child in getChildren order wins.
      if (childName.indexOf(name + '.') == 0) {
        return m.findFile(file);
      }
    }
    return null;
  }

  @Override
  public InspectionResult warningInspection(RubyCallArgumentContext context, final RPsiElement element) {
    final String message = RBundle.message("inspection.paramdef.file.warning", ParamDef.getTextPresentationForPsiElement(element));

    return InspectionResult.createWarningResult(element, message);
  }
}
