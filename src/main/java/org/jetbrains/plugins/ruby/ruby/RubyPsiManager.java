/*
 * Runs callbacks when the PSI tree of a project changes, using one tree listener that the
 * constructor registers. Each event is reduced to the parents it involves. Scoped watchers fire
 * when their scope element contains such a parent, or for every change when they have no scope.
 * Out-of-code-block watchers fire when isOutOfCodeBlock finds the parent structural rather than
 * inside a method body or block statements. Events from non-Ruby files are dropped unless the
 * element is a file or directory.
 */
package org.jetbrains.plugins.ruby.ruby;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.psi.PsiTreeChangeEvent;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.names.RName;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;

public final class RubyPsiManager {
  @FunctionalInterface
  public interface ChangesWatcher {
    void onChange(PsiElement element);
  }

  /**
   * Each entry pairs a scope element with its watcher, and a null scope means every accepted
   * change. Copy-on-write lists let notification loops iterate a snapshot while watchers are added
   * or pruned.
   */
  private final List<Pair<PsiElement, ChangesWatcher>> myChangeWatchers = new CopyOnWriteArrayList<>();
  private final List<ChangesWatcher> myOutOfCodeBlockModificationWatchers = new CopyOnWriteArrayList<>();

  public static RubyPsiManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, RubyPsiManager.class);
  }

  public RubyPsiManager(@NotNull Project project) {
    PsiManager.getInstance(project).addPsiTreeChangeListener(new MyTreeChangeListener());
  }

  public void addChangeWatcher(@Nullable PsiElement parent, @NotNull ChangesWatcher runnable) {
    myChangeWatchers.add(Pair.create(parent, runnable));
  }

  public void addOutOfCodeBlockChangeWatcher(@NotNull ChangesWatcher runnable) {
    myOutOfCodeBlockModificationWatchers.add(runnable);
  }

  /**
   * processChange skips this check for file and directory elements, so renames and directory
   * changes still get through.
   */
  boolean acceptsEvent(@NotNull PsiTreeChangeEvent event) {
    return event.getFile() instanceof RFile;
  }

  /**
   * Walks up the parents until one case decides. Classes, modules, names and top-level containers
   * count as structure. A call counts only if its call type is known. A code block counts only if
   * its call does not treat the statements as inside the block. A child of a method counts only if
   * it is the argument list or the method name. For example, a statement in a method body meets
   * its method as parent and returns false, while an element in a class body with no method
   * between returns true.
   */
  public boolean isOutOfCodeBlock(@NotNull PsiElement element) {
    if (element == null || !element.isValid()) {
      return false;
    }
    if (element instanceof PsiDirectory) {
      return false;
    }
    else if (element instanceof PsiFileSystemItem) {
      return true;
    }
    while (true) {
      if (element instanceof RClass || element instanceof RModule || element instanceof RName || element instanceof RTopLevelContainer) {
        return true;
      }
      else if (element instanceof PsiFile || element instanceof PsiDirectory) {
        return false;
      }
      else if (element instanceof RCall) {
        return ((RCall)element).getCallType() != RubyCallType.UNKNOWN;
      }
      else if (element instanceof RCodeBlock) {
        RBlockCall blockCall = ((RCodeBlock)element).getBlockCall();
        RPossibleCall possibleCall = blockCall != null ? blockCall.getCall() : null;
        if (possibleCall instanceof RCall) {
          return !((RCall)possibleCall).getCallType().isClosureStatementsInsideCodeBlock();
        }
        return false;
      }
      PsiElement parent = element.getParent();
      if (parent instanceof RMethod) {
        // inside a method only its signature counts as out of code block
        return element == ((RMethod)parent).getArgumentList() ||
               element == ((RMethod)parent).getMethodName();
      }
      element = parent;
    }
  }

  /**
   * Watchers receive the event's parent, which for moves and removals need not be the old or new
   * parent that passed isOutOfCodeBlock.
   */
  void onOutOfCodeBlockModification(@NotNull PsiTreeChangeEvent event) {
    for (ChangesWatcher watcher : myOutOfCodeBlockModificationWatchers) {
      watcher.onChange(event.getParent());
    }
  }

  private class MyTreeChangeListener extends PsiTreeChangeAdapter {
    @Override
    public void childAdded(@NotNull PsiTreeChangeEvent event) {
      processChange(event, event.getParent());
    }

    private void processChange(PsiTreeChangeEvent event, PsiElement element) {
      if (element == null) {
        return;
      }
      if (!(element instanceof PsiFileSystemItem) && !acceptsEvent(event)) {
        return;
      }
      // Watchers whose scope element became invalid are dropped before matching, so isAncestor
      // never sees a dead element. Null-scoped entries are never removed.
      myChangeWatchers.removeIf(entry -> entry.first != null && !entry.first.isValid());
      for (Pair<PsiElement, ChangesWatcher> entry : myChangeWatchers) {
        // The ancestor check is non-strict, so a watcher scoped to the changed element itself also
        // fires.
        if (entry.first == null || PsiTreeUtil.isAncestor(entry.first, element, false)) {
          entry.second.onChange(element);
        }
      }
      if (isOutOfCodeBlock(element)) {
        onOutOfCodeBlockModification(event);
      }
    }

    @Override
    public void propertyChanged(@NotNull PsiTreeChangeEvent event) {
      String propName = event.getPropertyName();
      PsiElement element = event.getElement();
      // Only renames of files or directories are forwarded.
      if ((propName.equals("fileName") || propName.equals("directoryName"))
          && (element instanceof PsiFileSystemItem)) {
        processChange(event, event.getParent());
      }
    }

    @Override
    public void childRemoved(@NotNull PsiTreeChangeEvent event) {
      // Each parent is tried in turn and null ones return at once. One watcher can fire several
      // times for one event when more than one of these parents lies in its scope.
      processChange(event, event.getOldParent());
      processChange(event, event.getNewParent());
      processChange(event, event.getParent());
    }

    @Override
    public void childReplaced(@NotNull PsiTreeChangeEvent event) {
      processChange(event, event.getOldParent());
      processChange(event, event.getNewParent());
      processChange(event, event.getParent());
    }

    @Override
    public void childrenChanged(@NotNull PsiTreeChangeEvent event) {
      processChange(event, event.getParent());
    }

    @Override
    public void childMoved(@NotNull PsiTreeChangeEvent event) {
      processChange(event, event.getOldParent());
      processChange(event, event.getNewParent());
      processChange(event, event.getParent());
    }
  }
}
