/*
 * Builds the structure-view tree for Rake files, showing task, namespace and description calls
 * plus tasks created by calling new on a receiver ending in ::task or ::raketask. Children come
 * from a container's statements or a block call's body. Each child first goes through the
 * inherited filter and, when rejected, through collectElementsFrom, which searches conditionals,
 * loops, begin/end bodies and nested blocks so tasks declared inside them are still listed.
 * createTreeElement wraps every child in this same class so the rules repeat at each level, and
 * getPresentation picks a Rake icon by call kind.
 */
package org.jetbrains.plugins.ruby.tasks.rake.structure;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;

import icons.RubyIcons;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUntilStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBeginEndBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBodyStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.REnsureBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RIfModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUnlessModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyStructureViewElement;
import org.jetbrains.plugins.ruby.tasks.rake.RakeUtil;

public class RakeStructureViewElement extends RubyStructureViewElement {
  private static final Logger LOG = Logger.getInstance(RakeStructureViewElement.class);

  public RakeStructureViewElement(RPsiElement element) {
    super(element);
  }

  /**
   * Block calls such as namespace or task bodies may contain nested tasks, so they are expandable
   * here even when the inherited rule says no.
   */
  @Override
  protected boolean canElementHaveChildren() {
    return super.canElementHaveChildren() ||
           getValue() instanceof RBlockCall;
  }

  @Override
  protected List<? extends RPsiElement> getElementPsiChildren() {
    RPsiElement value = getValue();

    if(value instanceof RContainer) {
      return ((RContainer)value).getStatements();
    } else if(value instanceof RBlockCall) {
      // A block call's children are the statements inside its do/end or brace body.
      final RCodeBlock codeBlock = ((RBlockCall)value).getBlock();
      final RCompoundStatement codeBlockCompoundStatement = codeBlock.getCompoundStatement();
      return codeBlockCompoundStatement.getStatements();
    }

    return Collections.emptyList();
  }

  @Override
  protected final boolean processPsiChild(@NotNull RPsiElement child, @NotNull Collection<RPsiElement> elements) {
    if(super.processPsiChild(child, elements)) {
      return true;
    } else {
      // The inherited filter had nothing to add, so the child is searched for Rake elements;
      // comparing sizes reports whether that search found any.
      final int oldSize = elements.size();
      collectElementsFrom(child, elements);

      return oldSize != elements.size();
    }
  }

  /**
   * Recursively adds Rake-relevant elements found in or under the given statement. Matching task
   * or namespace calls are added without descending, because their bodies become that node's own
   * children later through getElementPsiChildren.
   */
  private void collectElementsFrom(@Nullable RPsiElement psiElement, final Collection<RPsiElement> elements) {
    if(psiElement == null) return;

    if(psiElement instanceof RCall || psiElement instanceof RBlockCall) {

      final RPossibleCall possibleCall = (RPossibleCall)psiElement;
      // Task and namespace calls become tree nodes themselves; their bodies are expanded later,
      // not flattened into this level.
      if(RakeUtil.isRakeTaskCall(possibleCall) ||
          RakeUtil.isRakeNamespaceCall(possibleCall)) {
        elements.add(psiElement);
        return;
      } else if (RakeUtil.isRakeTaskDescriptionCall((RPossibleCall)psiElement)) {
        elements.add(psiElement);
        return;
      } else {
        if(RakeUtil.isRakeTaskDescriptionCall((RPossibleCall)psiElement)) {
          elements.add(psiElement);
        }

        // A non-Rake call may still create a task object, for example Rake::Task.new(...).
        if(canBeTaskDefinedUsingTaskClassInstantiation(psiElement)) {
          elements.add(psiElement);
        }


        // Other block calls, such as loops written as each do ... end, are searched so tasks
        // defined inside them surface at this level.
        if(psiElement instanceof RBlockCall) {
          final RBlockCall blockCall = ((RBlockCall)psiElement);
          final RCompoundStatement compoundStatement = blockCall.getBlock().getCompoundStatement();
          final List<RPsiElement> statements = compoundStatement.getStatements();
          for (RPsiElement rPsiElement : statements) {
            collectElementsFrom(rPsiElement, elements);
          }
        }
        // Returns here so a call is never also given to the control-statement visitor below.
        return;
      }
    } else if(psiElement instanceof RDotReference && canBeTaskDefinedUsingTaskClassInstantiation(psiElement)) {
      elements.add(psiElement);
    }

    // Else type statement
    psiElement.accept(new RubyElementVisitor() {

      @Override
      public void visitRIfStatement(RIfStatement ifStatement) {
        collectElementsFromCodeBlock(ifStatement.getThenBlock(), elements);

        final RElseBlock elseBlock = ifStatement.getElseBlock();
        if(elseBlock != null) {
          collectElementsFromCodeBlock(elseBlock.getBody(), elements);
        }

        final List<RElsifBlock> elsifBlocks = ifStatement.getElsifBlocks();
        for (RElsifBlock elsifBlock : elsifBlocks) {
          collectElementsFromCodeBlock(elsifBlock.getBody(), elements);
        }
      }

      @Override
      public void visitRUnlessStatement(RUnlessStatement rUnlessStatement) {
        collectElementsFromCodeBlock(rUnlessStatement.getThenBlock(), elements);

        final RElseBlock elseBlock = rUnlessStatement.getElseBlock();
        if(elseBlock != null) {
          collectElementsFromCodeBlock(elseBlock.getBody(), elements);
        }
      }

      @Override
      public void visitRForStatement(RForStatement rForStatement) {
        collectElementsFromCodeBlock(rForStatement.getBody(), elements);
      }

      @Override
      public void visitRUntilStatement(RUntilStatement rUntilStatement) {
        collectElementsFromCodeBlock(rUntilStatement.getLoopBody(), elements);
      }

      @Override
      public void visitRWhileStatement(RWhileStatement rWhileStatement) {
        collectElementsFromCodeBlock(rWhileStatement.getLoopBody(), elements);
      }

      // Searches the main body and every rescue, else and ensure section, since tasks may be
      // defined in any of them.
      @Override
      public void visitRBeginEndBlockStatement(RBeginEndBlockStatement rBeginEndBlockStatement) {
        final RBodyStatement bodyStatement = rBeginEndBlockStatement.getBody();
        collectElementsFromCodeBlock(bodyStatement.getCompoundStatement(), elements);
        final Collection<RRescueBlock> rescueBlocks = bodyStatement.getRescueBlocks();
        for (RRescueBlock rescueBlock : rescueBlocks) {
          collectElementsFromCodeBlock(rescueBlock.getBody(), elements);
        }

        final RElseBlock elseBlock = bodyStatement.getElseBlock();
        if(elseBlock != null) {
          collectElementsFromCodeBlock(elseBlock.getBody(), elements);
        }

        final REnsureBlock ensureBlock = bodyStatement.getEnsureBlock();
        if(ensureBlock != null) {
          collectElementsFromCodeBlock(ensureBlock.getBody(), elements);
        }
      }

      // For "task :x if cond", the command before the modifier is what may define the task.
      @Override
      public void visitRIfModStatement(RIfModStatement rIfModStatement) {
        collectElementsFrom(rIfModStatement.getCommand(), elements);
      }

      @Override
      public void visitRUnlessModStatement(RUnlessModStatement rUnlessModStatement) {
        collectElementsFrom(rUnlessModStatement.getCommand(), elements);
      }

    });
  }

  private void collectElementsFromCodeBlock(@Nullable RCompoundStatement compoundStatement, final Collection<RPsiElement> elements) {
    if(compoundStatement != null) {
      List<RPsiElement> statements = compoundStatement.getStatements();
      for (RPsiElement statement : statements) {
        collectElementsFrom(statement, elements);
      }
    }
  }

  /**
   * Unwraps a block call to its call and a call to its command, then checks for a receiver.new dot
   * reference. Rake::Task.new lowercases to "rake::task" and matches "::task", whereas
   * Spec::Rake::SpecTask.new gives "spec::rake::spectask", which matches neither suffix. A call
   * whose command is not a dot reference clears the candidate, so the result is false.
   */
  private boolean canBeTaskDefinedUsingTaskClassInstantiation(@NotNull final RPsiElement psiElement) {
    PsiElement candidateDotRef = psiElement;

    if(candidateDotRef instanceof RBlockCall) {
      final RBlockCall blockCall = (RBlockCall)psiElement;
      candidateDotRef = blockCall.getCall();
    }

    if(candidateDotRef instanceof RCall) {
      PsiElement possibleRef = ((RCall)candidateDotRef).getPsiCommand();
      candidateDotRef = possibleRef instanceof RDotReference ? (RDotReference)possibleRef : null;
    }

    if(candidateDotRef instanceof RDotReference) {
      final RDotReference dotReference = (RDotReference)candidateDotRef;

      if(isNewInstanceDorRef(dotReference)) {
        final RPsiElement receiver = dotReference.getReceiver();
        final String receiverText = StringUtil.toLowerCase(receiver.getText());
        if(receiverText.endsWith("::task") || receiverText.endsWith("::raketask")) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * True only when the part after the dot is literally new.
   */
  private boolean isNewInstanceDorRef(final RDotReference dotReference) {
    final RPsiElement refRightPart = dotReference.getValue();
    if(refRightPart == null) return false;

    return "new".equals(refRightPart.getText());
  }

  /**
   * Keeps every child node a Rake element so the Rake-specific filtering and icons apply at every
   * depth.
   */
  @Override
  protected RubyStructureViewElement createTreeElement(@NotNull RPsiElement psiElement, boolean inherited) {
    return new RakeStructureViewElement(psiElement);
  }


  @Override
  @NotNull
  public ItemPresentation getPresentation() {
    final RPsiElement value = getValue();
    if(value instanceof RPossibleCall) {
      final RPossibleCall possibleCall = (RPossibleCall) value;
      ItemPresentation presentation = value.getPresentation();
      if (presentation == null) {
        LOG.error("Presentation isn't defined for " + value.getClass().getName() + ".\n" +
                  value.getText());
      }

      String presentableText = presentation.getPresentableText();
      Pair<Icon,Icon> openedAndCloseIcons = null;

      // Task calls and task objects created through new share the task icon.
      if (RakeUtil.isRakeTaskCall(possibleCall) ||
          canBeTaskDefinedUsingTaskClassInstantiation(possibleCall)) {
        // A bare dot reference shows its full source text, e.g. Rake::Task.new, as its label.
        if (value instanceof RDotReference) {
          presentableText = value.getText();
        }
        openedAndCloseIcons = Pair.create(RubyIcons.Rake.RakeTaskDefNode, RubyIcons.Rake.RakeTaskDefNode);
      } else if (RakeUtil.isRakeNamespaceCall((RPossibleCall)value)) {
        openedAndCloseIcons = Pair.create(RubyIcons.Rake.RakeNamespaceOpenedNode, RubyIcons.Rake.RakeNamespaceOpenedNode);
      } else if (RakeUtil.isRakeTaskDescriptionCall(possibleCall)) {
        openedAndCloseIcons = Pair.create(RubyIcons.Rake.RakeTaskDescrNode, RubyIcons.Rake.RakeTaskDescrNode);
      } else {
        // Calls that are none of the Rake kinds keep the inherited presentation.
        return super.getPresentation();
      }
      
      // Only the second icon of the pair is used; both entries are the same in every branch above.
      return new PresentationData(presentableText, null, openedAndCloseIcons.second, null);
    } else {
      return super.getPresentation();
    }
  }
}
