/*
 * Gathers the expressions mentioned around a debugger source position and shows them as variable
 * nodes for a stack frame. The constructor, under a read action, finds the PSI container enclosing
 * the position. It fills one list with the fields, constants, provider-supplied entries and
 * globals mentioned there, and keeps the globals' names in a separate set. Later, addVariableNodes
 * evaluates each collected expression in the frame and adds a child node per result, skipping
 * failures and names that evaluate to classes or modules. If any constructor lookup yields null,
 * both collections stay empty and the project stays null.
 */
package org.jetbrains.plugins.ruby.ruby.debugger;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XValueChildrenList;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.debugger.impl.RubyStackFrame;
import org.jetbrains.plugins.ruby.ruby.debugger.values.RubyDebugValueFactory;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.rubyforge.debugcommons.RubyDebuggerException;
import org.rubyforge.debugcommons.model.RubyVariable;

public final class ProcessedGlobalsCollector {
  private static final Logger LOG = Logger.getInstance(ProcessedGlobalsCollector.class);

  @NotNull private final Set<String> myProcessedGlobals = Sets.newHashSet();
  @NotNull private final List<String> myCollectedVars = Lists.newArrayList();
  @Nullable private final XSourcePosition myPosition;
  /**
   * Set only once a scope is found; otherwise it stays null and is passed to the value factory
   * as-is.
   */
  private Project myProject = null;

  public ProcessedGlobalsCollector(@NotNull final Project project, @Nullable final XSourcePosition position) {
    myPosition = position;

    // PSI access needs the read lock, and this call runs synchronously, so the collections are
    // filled before the constructor returns.
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      @Override
      public void run() {
        if (position == null) {
          return;
        }

        VirtualFile file = position.getFile();
        final PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
        if (psiFile == null) {
          return;
        }

        final PsiElement context = psiFile.findElementAt(position.getOffset());
        if (context == null) {
          return;
        }
        final RContainer scope = RubyPsiUtil.getParentContainer(context);
        if (scope == null) {
          return;
        }
        RubyDebuggerSupportUtils.collectFieldsMentionedInContext(scope, myCollectedVars);
        RubyDebuggerSupportUtils.collectConstantsMentionedInContext(scope, myCollectedVars);
        RubyDebuggerSupportUtils.collectContextInfoFromProviders(scope, position, myCollectedVars);
        // The names returned by this call are what getProcessedGlobals later exposes.
        myProcessedGlobals.addAll(RubyDebuggerSupportUtils.addGlobalsMentionedInContext(scope, myCollectedVars));
        myProject = scope.getProject();
      }
    });
  }


  /**
   * Returns the live set rather than a copy.
   */
  public Set<String> getProcessedGlobals() {
    return myProcessedGlobals;
  }

  public void addVariableNodes(@NotNull XCompositeNode node, @NotNull RubyStackFrame frame) {
    for (String var : myCollectedVars) {
      try {
        RubyVariable rubyVariable = frame.getFrame().inspectExpression(var);
        // Expressions the frame evaluates to nothing are skipped without a node.
        if (rubyVariable == null) continue;

        if (isPossibleClassOrModuleName(var, rubyVariable)) {
          if (LOG.isDebugEnabled()) LOG.debug("\"" + var + "\" looks like a class name (" + rubyVariable + ")");
          continue;
        }
        // Passing false tells the node that more children may still follow.
        node.addChildren(XValueChildrenList.singleton(var,
                                                      RubyDebugValueFactory.create(myProject, myPosition, frame, var, rubyVariable, true)
        ), false);
      }
      catch (RubyDebuggerException ignored) {/*ignore*/}
    }
  }

  /**
   * True only when the text has a class or module name form and the debugger reports its type as
   * Class or Module, for example "Foo::Bar" holding a Module.
   */
  private static boolean isPossibleClassOrModuleName(final String var, final RubyVariable rubyVariable) {
    if (!TextUtil.isClassOrModuleFqn(var)) return false;
    final String typeName = rubyVariable.getValue().getReferenceTypeName();
    return "Class".equals(typeName) || "Module".equals(typeName);
  }
}
