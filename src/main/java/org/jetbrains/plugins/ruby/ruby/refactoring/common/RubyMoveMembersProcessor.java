package org.jetbrains.plugins.ruby.ruby.refactoring.common;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.refactoring.BaseRefactoringProcessor;
import com.intellij.usageView.UsageInfo;
import com.intellij.usageView.UsageViewDescriptor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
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
    // Nothing is collected or rewritten: calls reach the moved method by its name, so no reference
    // has to change.
    return UsageInfo.EMPTY_ARRAY;
  }

  @Override
  protected void performRefactoring(UsageInfo[] usages) {
    // Every target gets its copies before any member is deleted, because the copies are made from
    // the members still in the tree.
    for (RContainer target : getTargets()) {
      // False here because the members are deleted once, below; deleting them after the first
      // target would leave nothing to copy for the next one.
      moveMembers(myMembers, target, false);
    }
    for (RMethod member : myMembers) {
      deleteWithItsLine(member);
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
   * Adds copies of the members after the last statement of the target's body (at the end of an
   * empty one), each on a line of its own, and deletes the members when asked.
   */
  public static void moveMembers(@NotNull List<RMethod> members, @NotNull RContainer target, boolean delete) {
    List<RPsiElement> statements = target.getStatements();
    // Null only for an empty body; it then becomes the first inserted copy.
    PsiElement anchor = statements.isEmpty() ? null : statements.get(statements.size() - 1);
    for (RMethod member : members) {
      if (anchor == null) {
        // The line break goes after the copy; later copies are added right after the anchor, so
        // this break stays after the last one.
        anchor = RefactoringPsiHelper.insertElements(target, List.of(member.copy(), RubyElementFactory.createNewLine(target))).get(0);
      }
      else {
        // Each member gets a line break, then its copy, after the previous one, so the copies keep
        // the members' order.
        anchor = anchor.getParent().addAfter(RubyElementFactory.createNewLine(target), anchor);
        // addAfter returns the element as it now stands in the tree, which is the one the next
        // member must follow.
        anchor = anchor.getParent().addAfter(member.copy(), anchor);
      }
    }
    if (delete) {
      for (RMethod member : members) {
        deleteWithItsLine(member);
      }
    }
  }

  /**
   * Deletes the member with the line breaks and indent before it, or after it when it is the first
   * statement, so that no empty lines are left in its place; a body left empty is formatted.
   */
  private static void deleteWithItsLine(@NotNull RMethod member) {
    // Taken before the deletion, while the member still has a parent.
    RContainer container = member.getParentContainer();
    PsiElement first = member;
    PsiElement last = member;
    while (first.getPrevSibling() != null && first.getPrevSibling().getText().isBlank()) first = first.getPrevSibling();
    // Only blank siblings precede the member, so those are kept and the blank ones after it go
    // instead.
    if (first.getPrevSibling() == null) {
      first = member;
      while (last.getNextSibling() != null && last.getNextSibling().getText().isBlank()) last = last.getNextSibling();
    }
    member.getParent().deleteChildRange(first, last);
    if (container != null && container.getStatements().isEmpty()) {
      CodeStyleManager.getInstance(container.getProject()).reformat(container);
    }
  }

  @Override
  protected String getCommandName() {
    return myCommandName;
  }
}
