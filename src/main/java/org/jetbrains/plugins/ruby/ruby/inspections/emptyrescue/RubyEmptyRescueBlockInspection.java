package org.jetbrains.plugins.ruby.ruby.inspections.emptyrescue;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.MultipleCheckboxOptionsPanel;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;

/**
 * Search for empty 'rescue' blocks.
 *
 * "rescue" blocks could ignore exceptions. In most cases this is a bad practice.
 * We report rescue blocks which do not have any statements inside (even comments make empty block non-empty).
 *
 * Example of non-empty (good) code:
 *   ...
 *   rescue => e
 *     puts e
 *
 * Example of empty (bad) code:
 *   ...
 *   rescue
 *
 *   rescue => e
 *
 * User can configure inspection to ignore non-empty rescue blocks which contain any comments.
 */
public class RubyEmptyRescueBlockInspection extends RubyInspection
{

  /**
   * When true, a comment anywhere among the rescue block's children makes it non-empty, and the
   * add-comment quick fix is offered. The options panel binds to this field by its name string, so
   * a rename must also change the addCheckbox call.
   */
  @SuppressWarnings({"fieldMayBeFinal"})
  public boolean m_includeComments = true;

  /**
   * When true, a rescue block whose receiver text is exactly "_" is never reported. The options
   * panel binds to this field by its name string.
   */
  @SuppressWarnings({"fieldMayBeFinal"})
  public boolean m_ignoreIgnoreParameter = true;

  /**
   * Framework's callback method which creates controller for configuring current inspection.
   *
   * @return user interface component for inspection.
   */
  public JComponent createOptionsPanel()
  {
    MultipleCheckboxOptionsPanel optionsPanel = new MultipleCheckboxOptionsPanel(this);

    // The second argument must equal the field name exactly. The panel reads and writes the option
    // through that name.
    optionsPanel.addCheckbox("Ignore 'rescue' blocks with comments", "m_includeComments");
    optionsPanel.addCheckbox("Ignore for 'rescue' parameters named '_'", "m_ignoreIgnoreParameter");

    return optionsPanel;
  }

  /**
   * Creates instance of visitor class which encapsulates search algorithms.
   *
   * @param holder holder for registering problems in the file.
   * @return instance of Ruby visitor.
   */
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly)
  {
    return new RubyEmptyRescueBlockVisitor(holder);
  }

  /**
   * Visitor for searching empty 'rescue' blocks.
   *
   */
  private class RubyEmptyRescueBlockVisitor extends RubyInspectionVisitor
  {
    /**
     * Initializes visitor with problems' holder.
     *
     * @param holder holder for registering problems.
     */
    RubyEmptyRescueBlockVisitor(ProblemsHolder holder)
    {
      super(holder);
    }

    /**
     * Registers found problem.
     *
     * @param where element to highlight.
     * @param message description of problem.
     */
    protected void registerProblem(PsiElement where, String message)
    {
      super.registerProblem(where, message);
    }

    /**
     * Callback used by framework to search empty 'rescue' block inside Ruby files.
     *
     * @param rescueBlock element to process.
     */
    public void visitRRescueBlock(RRescueBlock rescueBlock)
    {
      if (rescueBlock != null)
      {
         if (isRescueBlockEmpty(rescueBlock))
         {
           RPsiElement receiver = rescueBlock.getReceiver();

           if (receiver == null)
           {
             // The fix is attached only in comment-aware mode. In the other mode the inserted
             // comment would not stop the block from being reported.
             if (m_includeComments)
             {
               // The first child is highlighted, not the block itself. The quick fix depends on
               // this, because it finds the rescue block as the parent of the highlighted element.
               registerProblem(rescueBlock.getFirstChild(), RBundle.message("inspection.empty.rescue.block"),
                 new AddIgnoredCommentToEmptyRescueBlockFix());
             }
             else
             {
               registerProblem(rescueBlock.getFirstChild(), RBundle.message("inspection.empty.rescue.block"));
             }
           }
           else
           {
             String receiverValue = receiver.getText();

             // This is a plain text comparison. With the option on, "_" is skipped but names such
             // as "_e" are still reported. With the option off, every empty block is reported.
             if (!m_ignoreIgnoreParameter || !"_".equals(receiverValue))
             {
               if (m_includeComments)
               {
                 registerProblem(rescueBlock.getFirstChild(), RBundle.message("inspection.empty.rescue.block"),
                   new AddIgnoredCommentToEmptyRescueBlockFix());
               }
               else
               {
                 registerProblem(rescueBlock.getFirstChild(), RBundle.message("inspection.empty.rescue.block"));
               }
             }
           }
         }
      }
    }

    /**
     * Checks if rescue block is empty or not. 'Empty' means 'does not have any statements'.
     *
     * @param rescueBlock rescue block to check.
     * @return 'true' if the block is empty and ignored exception.
     */
    private boolean isRescueBlockEmpty(RRescueBlock rescueBlock)
    {
      // Only direct children of the rescue block are scanned. A compound statement counts as
      // non-empty if it has any child node at all, not just a statement.
      if (m_includeComments)
      {
        // In this case user want to see rescue blocks which does not have comments inside,
        // so the raw child nodes are scanned for comments and statements.

        ASTNode readNode = rescueBlock.getNode().getFirstChildNode();

        while (readNode != null)
        {
          if (readNode instanceof PsiComment)
          {
            return false;
          }
          else if (readNode.getElementType() == RubyElementTypes.COMPOUND_STATEMENT)
          {
            ASTNode astNode = readNode.getFirstChildNode();

            if (astNode != null)
            {
              return false;
            }
          }

          readNode = readNode.getTreeNext();
        }

        return true;
      }
      else
      {
        // A block with no body at all is not reported. Only a body that is present and holds zero
        // statements counts as empty.
        RCompoundStatement rescueBody = rescueBlock.getBody();

        if (rescueBody != null)
        {
          List<RPsiElement> rescueStatements = rescueBody.getStatements();

          if (rescueStatements.size() == 0)
          {
            return true;
          }
        }

        return false;
      }
    }
  }

  /**
   * Applies 'ignored' comment to empty rescue block.
   *
   */
  private static class AddIgnoredCommentToEmptyRescueBlockFix extends RubyFix
  {
    /**
     * This method is overrided to implement a fix
     *
     * @param project    current project
     * @param descriptor problem
     * @throws com.intellij.util.IncorrectOperationException
     *          corresponding exception in case of fix failure
     */
    protected void doFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor)
      throws IncorrectOperationException
    {
      PsiElement problemElement = descriptor.getPsiElement();

      if (problemElement.getParent() != null && problemElement.getParent() instanceof RRescueBlock)
      {
        RRescueBlock rescueBlock = (RRescueBlock) problemElement.getParent();

        // Parsing a throwaway begin/end snippet is used only to obtain a comment element that can
        // be copied into the rescue block.
        PsiElement block = RubyElementFactory.createElementFromText(problemElement, "begin \n# ignored\nend\n");
        PsiComment[] comments = PsiTreeUtil.getChildrenOfType(block, PsiComment.class);

        // PsiTreeUtil.getChildrenOfType returns null when there are no matches and otherwise a
        // non-empty array, so index 0 is valid here.
        if (comments != null)
        {
          // The comment goes before the compound statement, so it stays a direct child of the
          // rescue block. That is where isRescueBlockEmpty looks for comments.
          rescueBlock.addBefore(comments[0], getCompoundStatementElement(rescueBlock));

          // The reformat gives the inserted comment the indentation of the surrounding code.
          CodeEditUtil.markToReformat(rescueBlock.getNode(), true);
        }
      }
    }

    /*
    * Searches compound statement inside the block.
    *
    * @param element element to search in
    * @return compound statement or 'null' if it was not found.
    */
    @SuppressWarnings({"ConstantConditions"})
    @Nullable
    private static PsiElement getCompoundStatementElement(PsiElement element)
    {
      PsiElement compound = null;

      // Only direct children are checked, and the first compound statement found is returned. If
      // there is none, the result is null.
      ASTNode readNode = element.getNode().getFirstChildNode();

      while (readNode != null)
      {
        if (readNode.getElementType() == RubyElementTypes.COMPOUND_STATEMENT)
        {
          return readNode.getPsi();
        }

        readNode = readNode.getTreeNext();
      }

      return compound;
    }

    /**
     * Returns a name of fix group to which this fix belongs
     *
     * @return The name of fix group to which this fix belongs
     */
    @NotNull
    public String getFamilyName()
    {
      return RBundle.message("inspection.empty.rescue.block.msg");
    }
  }
}
