/*
 * Drives moving a class or module into a new file through the platform's refactoring flow.
 * findUsages collects references only when the name changes. performRefactoring renames those
 * references and then the declaration, writes the container's text wrapped in its enclosing
 * namespaces to the new file, and deletes the old declaration. The four fields are fixed at
 * construction and read by every step.
 */
package org.jetbrains.plugins.ruby.ruby.refactoring.moveInner;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.refactoring.common.RubyUsageViewDescriptor;

/**
 * Moves a class or module into a new file under the target directory, renaming it and the
 * references to it when a new name is given.
 */
public class RubyMoveClassModuleProcessor extends BaseRefactoringProcessor {
  @NotNull private final RContainer myContainer;
  @NotNull private final String myNewName;
  @NotNull private final String myRelativeFilePath;
  @NotNull private final PsiDirectory myTargetDirectory;

  public RubyMoveClassModuleProcessor(@NotNull Project project,
                                      @NotNull RContainer container,
                                      @NotNull String newName,
                                      @NotNull String relativeFilePath,
                                      @NotNull PsiDirectory targetDirectory) {
    super(project);
    myContainer = container;
    myNewName = newName;
    myRelativeFilePath = relativeFilePath;
    myTargetDirectory = targetDirectory;
  }

  @Override
  protected UsageViewDescriptor createUsageViewDescriptor(UsageInfo[] usages) {
    return new RubyUsageViewDescriptor(getCommandName(), myContainer);
  }

  /**
   * The references that a rename must change; none when the name stays.
   */
  @Override
  protected UsageInfo[] findUsages() {
    List<UsageInfo> result = new ArrayList<>();
    // An unchanged name gives no usages, so the preview lists nothing to rename. A container whose
    // name is null counts as renamed, because equals on a non-null string returns false for null.
    if (!myNewName.equals(myContainer.getName())) {
      // References are searched for in project files only.
      for (PsiReference reference : ReferencesSearch.search(myContainer, GlobalSearchScope.projectScope(myProject), false).findAll()) {
        result.add(new UsageInfo(reference));
      }
    }
    return result.toArray(UsageInfo.EMPTY_ARRAY);
  }

  @Override
  protected void performRefactoring(UsageInfo[] usages) {
    // References are renamed before the declaration itself. Usages that have become invalid or
    // carry no reference are skipped.
    if (!myNewName.equals(myContainer.getName())) {
      for (UsageInfo usage : usages) {
        PsiReference reference = usage.getReference();
        if (reference != null && usage.isValid()) {
          reference.handleElementRename(myNewName);
        }
      }
      ((PsiNamedElement)myContainer).setName(myNewName);
    }
    // The text is read after the rename, so the new file holds the new name. For a class B inside
    // module A, the file gets "module A", the class text and "end", which keeps the qualified name
    // A::B.
    RubyMoveClassModuleImpl.createFile(myTargetDirectory, myRelativeFilePath, RubyMoveClassModuleImpl.getTextInNamespaces(myContainer));
    // Deleting comes last because the new file's text is read from this element; deleting first
    // would leave nothing to copy.
    myContainer.delete();
  }

  @Override
  protected String getCommandName() {
    // This is also passed to the usage view descriptor.
    return RBundle.message("refactoring.move.class.module.header", myContainer.getName());
  }
}
