/*
 * Adds column nodes under model classes in the Ruby structure view. provideNodes accepts only a
 * RubyStructureViewElement that wraps an RClass inside a module, asks ActiveRecordModel for that
 * class's migration fields and wraps each field in a FieldElement. When any of these steps fails
 * it returns an empty list. FieldElement serves as its own presentation, and both its value and
 * its navigation use the field's last declaration.
 */
package org.jetbrains.plugins.ruby.rails;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.util.treeView.smartTree.ActionPresentation;
import com.intellij.ide.util.treeView.smartTree.ActionPresentationData;
import com.intellij.ide.util.treeView.smartTree.NodeProvider;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationField;
import org.jetbrains.plugins.ruby.rails.model.ActiveRecordModel;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.structure.RubyStructureViewElement;

/**
 * Adds to a model class's node in the structure view the table columns that the migrations give
 * it ("name: string"), each leading to the migration that declares it.
 */
public class MigrationFieldsNodeProvider implements NodeProvider<TreeElement> {
  /**
   * getName returns this key, which names the node provider.
   */
  @NonNls public static final String ID = "SHOW_MIGRATION_FIELDS";

  @NotNull
  @Override
  public Collection<TreeElement> provideNodes(@NotNull TreeElement node) {
    // Each guard returns an empty list rather than null, because the result is declared non-null.
    if (!(node instanceof RubyStructureViewElement)) return Collections.emptyList();
    final Object value = ((RubyStructureViewElement)node).getValue();
    if (!(value instanceof RClass)) return Collections.emptyList();
    final RClass rClass = (RClass)value;
    final Module module = ModuleUtilCore.findModuleForPsiElement(rClass);
    if (module == null) return Collections.emptyList();
    // A null result is treated the same as a class with no fields.
    final Collection<MigrationField> fields = ActiveRecordModel.getFields(module, rClass);
    if (fields == null) return Collections.emptyList();
    final List<TreeElement> result = new ArrayList<>();
    // Fields keep the order in which ActiveRecordModel returns them.
    for (MigrationField field : fields) {
      result.add(new FieldElement(field));
    }
    return result;
  }

  @NotNull
  @Override
  public ActionPresentation getPresentation() {
    // Text, description and icon of the structure view toggle that shows these nodes.
    return new ActionPresentationData("Show Migration Fields", "Show the table columns that migrations declare",
                                      RailsIcons.EXPLICIT_ICON_DB_FIELD);
  }

  @NotNull
  @Override
  public String getName() {
    return ID;
  }

  /**
   * A column of the model's table; it navigates to the last migration that declares it.
   */
  private static final class FieldElement implements StructureViewTreeElement, ItemPresentation {
    @NotNull private final MigrationField myField;

    private FieldElement(@NotNull MigrationField field) {
      myField = field;
    }

    @Override
    public Object getValue() {
      // ContainerUtil.getLastItem gives null for an empty list, so a field with no declarations
      // has a null value.
      return ContainerUtil.getLastItem(myField.getDeclarations());
    }

    @Nullable
    private Navigatable getNavigatable() {
      final PsiElement declaration = ContainerUtil.getLastItem(myField.getDeclarations());
      // The declaration is used only while it is still valid and can navigate; otherwise the
      // result is null and every navigation method below does nothing or reports false.
      return declaration instanceof Navigatable && declaration.isValid() ? (Navigatable)declaration : null;
    }

    @Override
    public void navigate(boolean requestFocus) {
      final Navigatable navigatable = getNavigatable();
      if (navigatable != null) navigatable.navigate(requestFocus);
    }

    @Override
    public boolean canNavigate() {
      final Navigatable navigatable = getNavigatable();
      return navigatable != null && navigatable.canNavigate();
    }

    @Override
    public boolean canNavigateToSource() {
      final Navigatable navigatable = getNavigatable();
      return navigatable != null && navigatable.canNavigateToSource();
    }

    @Override
    public ItemPresentation getPresentation() {
      // The element presents itself, which is why it also implements ItemPresentation.
      return this;
    }

    @Override
    public TreeElement[] getChildren() {
      // Columns are always leaves.
      return EMPTY_ARRAY;
    }

    @Override
    public String getPresentableText() {
      // Example: a field named title of type string shows as "title: string".
      return myField.getName() + ": " + myField.getDataType();
    }

    /**
     * The same icon is used whether or not the node is open.
     */
    @Override
    public Icon getIcon(boolean unused) {
      return RailsIcons.EXPLICIT_ICON_DB_FIELD;
    }
  }
}
