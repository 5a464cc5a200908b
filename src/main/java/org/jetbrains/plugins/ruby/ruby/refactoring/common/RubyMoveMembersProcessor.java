package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Moves methods out of their class or module: a copy goes to the end of the body of every target,
 * then the methods are deleted. Calls stay as they are, since Ruby finds a method by its name.
 */
public class RubyMoveMembersProcessor extends BaseRefactoringProcessor {
  @NotNull private final String myCommandName;
  @NotNull private final List<RMethod> myMembers;
  @NotNull private final List<? extends RContainer> myTargets;

  public RubyMoveMembersProcessor(@NotNull Project project,
                                  @NotNull String commandName,
                                  @NotNull List<RMethod> members,
                                  @NotNull List<? extends RContainer> targets) {
    super(project);
    myCommandName = commandName;
    myMembers = members;
    myTargets = targets;
  }

  @Override
  protected UsageViewDescriptor createUsageViewDescriptor(UsageInfo[] usages) {
    return new RubyUsageViewDescriptor(myCommandName, myMembers.toArray(PsiElement.EMPTY_ARRAY));
  }

  @Override
  protected UsageInfo[] findUsages() {
    return UsageInfo.EMPTY_ARRAY;
  }

  @Override
  protected void performRefactoring(UsageInfo[] usages) {
    for (RContainer target : getTargets()) {
      moveMembers(myMembers, target, false);
    }
    for (RMethod member : myMembers) {
      member.delete();
    }
    afterMove();
  }

  /**
   * Runs once the members are moved; the refactorings that make a target finish with it here.
   */
  protected void afterMove() {
  }

  /**
   * Where the members go; the targets given unless a subclass makes them.
   */
  @NotNull
  protected List<? extends RContainer> getTargets() {
    return myTargets;
  }

  /**
   * Adds copies of the members at the end of the target's body, each on a line of its own, and
   * deletes the members when asked.
   */
  public static void moveMembers(@NotNull List<RMethod> members, @NotNull RContainer target, boolean delete) {
    List<PsiElement> elements = new ArrayList<>();
    for (RMethod member : members) {
      elements.add(RubyElementFactory.createNewLine(target));
      elements.add(member.copy());
    }
    elements.add(RubyElementFactory.createNewLine(target));
    RefactoringPsiHelper.insertElements(target, elements);
    if (delete) {
      for (RMethod member : members) {
        member.delete();
      }
    }
  }

  @Override
  protected String getCommandName() {
    return myCommandName;
  }
}
