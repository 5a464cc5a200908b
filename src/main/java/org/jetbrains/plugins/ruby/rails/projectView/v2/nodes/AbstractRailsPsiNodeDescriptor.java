/*
 * Base for Rails project-view nodes whose value is a NodeId wrapping a PSI element. The
 * constructor records the module and resolves the element's virtual file once. Subclasses reach
 * the element through the extract methods, which unwrap the NodeId. Presentation text, the test
 * string, sort weights, file status and problem marking all come from that element, that file and
 * the overridable hooks getNamePrefix, getSortInformation and updateImpl. A missing NodeId fails
 * loudly, with the recorded trace of where it was nulled when one exists.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.nodes.AbstractPsiBasedNode;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.diagnostic.Attachment;
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vcs.FileStatus;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.problems.WolfTheProblemSolver;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiUtilCore;

import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;

/**
 * Abstract NodeDescriptor for rails tree nodes
 */
public abstract class AbstractRailsPsiNodeDescriptor<Element extends PsiElement> extends AbstractPsiBasedNode<NodeId<Element>> implements RailsNodeDescriptor {
  @NotNull
  protected final Project getNotNullProject() {
    // Throws NullPointerException when the node has no project, so callers never see null.
    final Project project = Objects.requireNonNull(getProject());

    return project;
  }

  /**
   * The element comes through getNotNullValue, so a node whose NodeId is itself null throws. A
   * null result comes only from the NodeId's getPsiElement.
   */
  @Nullable(value = "this method will return null if current tree node is invalid (inside the ReadAction)")
  protected final Element extractPsiFromValue() {
    //noinspection unchecked
    return getNotNullValue().<Element>getPsiElement();
  }

  @NotNull
  protected final Element extractNotNullPsiFromValue() {
    // The message states the precondition: call only after isValid() has passed inside the same
    // read action.
    Element result = Objects.requireNonNull(extractPsiFromValue(), "This method should not be invoked before isValid() inside the ReadAction");

    return result;
  }

  @Nullable
  public final String getLocationRootMark() {
    // Unlike getNotNullValue, a null value here raises a plain NullPointerException with no trace
    // attachment.
    return Objects.requireNonNull(getValue()).getLocationRootMark();
  }

  public String getTestPresentation() {
    // An invalid node renders as the literal text "null" rather than throwing.
    if (!isValid()) {
      return "null";
    }

    final String prefix = getNamePrefix();
    final Element element = extractNotNullPsiFromValue();
    assert element instanceof PsiNamedElement : "This node must override getTestPresentation";

    final String name = ((PsiNamedElement)element).getName();
    // For example, prefix "Action" and name "index" give "Action: index", and an empty prefix
    // gives just the name.
    return prefix.isEmpty() ? name : prefix + ": " + name;
  }

  @NotNull
  protected String getNamePrefix() {
    // The default empty prefix makes the test presentation the bare element name.
    return "";
  }

  @NotNull
  public Module getModule() {
    return myModule;
  }


  @Override
  @Nullable
  @NonNls
  public Condition<AnAction> getPreselectNewActionCondition() {
    return null;
  }

  public final NodeId<Element> getNotNullValue() {
    final NodeId<Element> result = getValue();
    if (result != null) {
      return result;
    }

    // The exception is built first. If getNullValueSetTrace has a record of where the value was
    // cleared, it is attached as "nullizeTrace.txt"; otherwise the plain exception is thrown.
    final NullPointerException originalNPE = new NullPointerException("Null value for " + this.getClass().getName());
    final Throwable trace = getNullValueSetTrace();
    if (trace == null) {
      throw originalNPE;
    }

    throw new RuntimeExceptionWithAttachments(originalNPE, new Attachment("nullizeTrace.txt", trace));
  }

  @Nullable(value = "may be null for implementations which is not relation to a single virtual file")
  public final VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    // The element may be null for an invalid node, and the instanceof check then fails, leaving
    // the presentation untouched.
    final PsiElement psiElement = extractPsiFromValue();
    if (psiElement instanceof NavigationItem) {
      final ItemPresentation presentableText = ((NavigationItem)psiElement).getPresentation();
      // Assumes every NavigationItem shown here supplies a presentation.
      assert presentableText != null;
      data.setPresentableText(presentableText.getPresentableText());
    }
  }

  /**
   * Both weights delegate to getSortInformation, so a subclass changes ordering by overriding that
   * one method.
   */
  public final int getWeight() {
    return getSortInformation().getWeight();
  }

  public final int getTypeSortWeight(final boolean sortByType) {
    return getSortInformation().getTypeSortWeight(sortByType);
  }

  protected boolean hasProblemFileBeneath() {
    final WolfTheProblemSolver wolf = WolfTheProblemSolver.getInstance(getNotNullProject());
    // The problem solver tests files through this node's contains, so a subclass that widens
    // contains also widens the error marking.
    return wolf.hasProblemFilesBeneath(this::contains);
  }

  public FileStatus getFileStatus() {
    // The file may be null for nodes not tied to a single file; it is passed on as is.
    return computeFileStatus(getVirtualFile(), Objects.requireNonNull(getProject()));
  }

  /** to handle the information what this node should be sorted with regarding neighbour nodes */
  @Override
  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    RailsNodeDescriptor.SortInfo info = RailsNodeDescriptor.SortInfo.DEFAULT_NODE;

    return info;
  }

  @Override
  public boolean canDelete() {
    return true;
  }

  @Override
  public boolean validate() {
    return super.validate();
  }

  @Nullable(value = "should return null for nodes which is not related to any virtual file")
  public PsiDirectory[] getAssociatedDirectories() {
    return null;
  }

  protected AbstractRailsPsiNodeDescriptor(@NotNull Module module, ViewSettings viewSettings, @NotNull NodeId<Element> nodeId) {
    super(module.getProject(), nodeId, viewSettings);
    myModule = module;
    // The field is final, so it is not recomputed if the element later moves to another file.
    myVirtualFile = PsiUtilCore.getVirtualFile(nodeId.getPsiElement());
  }

  @NotNull
  private final Module myModule;

  @Nullable
  private final VirtualFile myVirtualFile;
}
