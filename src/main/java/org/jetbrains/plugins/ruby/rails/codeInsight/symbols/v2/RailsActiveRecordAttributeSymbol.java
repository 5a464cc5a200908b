/*
 * Builds the symbols an ActiveRecord model gets for one migration field: a typed reader, a typed
 * writer whose name ends in "=", and one instance-method symbol for each variant that each
 * attribute-method call yields. All of them point at the field's last declaration. When that
 * declaration is an RCall it is wrapped in MyPsiElement, so navigation lands on the argument that
 * names the field while the element shows its own name and icon. The public
 * getAttributeReaderDeclaration is also what the reader symbol uses, so the reader and any other
 * caller resolve to an equal element.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.codeInsight.ActiveRecordType;
import org.jetbrains.plugins.ruby.rails.codeInsight.callTypes.RailsAttributeMethodCallType;
import org.jetbrains.plugins.ruby.rails.migrations.MigrationField;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ArgumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RTypedSyntheticSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

public final class RailsActiveRecordAttributeSymbol {
  /**
   * One descriptor shared by every writer symbol: the setter takes a single simple argument named
   * "value".
   */
  private static final ArgumentInfo WRITER_ARGUMENT_INFO = new ArgumentInfo("value", ArgumentInfo.Type.SIMPLE);
  /**
   * MyPsiElement.getTypeName compares against this exact instance by identity, so variant elements
   * must be built with this same object.
   */
  private static final Icon INSTANCE_METHOD_ICON = RContainerPresentationUtil.createIconWithAccessSign(AllIcons.Nodes.Method, Visibility.PUBLIC);

  private RailsActiveRecordAttributeSymbol() {
  }

  /**
   * Returns an empty list when the field has no name or no declaration. Otherwise the order is
   * reader, writer, then variants in the order of attributeMethods. For example, a field "title"
   * yields "title", "title=", then each variant name.
   */
  @NotNull
  public static List<? extends Symbol> createAttributeSymbolsOf(@NotNull Project project,
                                                                @NotNull Symbol modelSymbol,
                                                                @NotNull MigrationField field,
                                                                @NotNull List<? extends RPossibleCall> attributeMethods) {
    String name = field.getName();
    PsiElement declaration = ContainerUtil.getLastItem(field.getDeclarations());
    if (StringUtil.isEmpty(name) || declaration == null) {
      return Collections.emptyList();
    }
    List<Symbol> symbols = new ArrayList<>();
    // Derived from the column's data type and shared by reader and writer, so both report the same
    // type.
    RType rType = ActiveRecordType.createTypeByDataType(project, field.getDataType());

    {
      RTypedSyntheticSymbol readerSymbol = new RTypedSyntheticSymbol(project, name, Type.FIELD_READER, modelSymbol, rType, Collections.emptyList());
      // Repeats the name and declaration checks already passed above, so this sets a non-null
      // element here.
      readerSymbol.setLastDeclaration(getAttributeReaderDeclaration(field));
      symbols.add(readerSymbol);
    }

    {
      RTypedSyntheticSymbol writerSymbol =
        new RTypedSyntheticSymbol(project, name + "=", Type.FIELD_WRITER, modelSymbol, rType, Collections.singletonList(WRITER_ARGUMENT_INFO));
      // The writer element is named "title=" but is built with navigation name "title", so it
      // jumps to the field's argument in the call.
      writerSymbol.setLastDeclaration(declaration instanceof RCall
                                      ? new MyPsiElement((RCall)declaration, name + "=", name, RailsIcons.EXPLICIT_ICON_DB_FIELD)
                                      : declaration);
      symbols.add(writerSymbol);
    }

    for (final RPossibleCall call : attributeMethods) {
      // The cast requires every call's call type to be a RailsAttributeMethodCallType; any other
      // type throws ClassCastException.
      for (String variant : ((RailsAttributeMethodCallType)call.getCallType()).getVariants(call, name)) {
        PsiElement variantDeclaration =
          declaration instanceof RCall ? new MyPsiElement((RCall)declaration, variant, name, INSTANCE_METHOD_ICON) : declaration;
        symbols.add(new PsiElementSymbol(variantDeclaration, variant, Type.INSTANCE_METHOD, modelSymbol));
      }
    }
    return symbols;
  }

  @Nullable
  public static PsiElement getAttributeReaderDeclaration(@NotNull MigrationField migrationField) {
    String name = migrationField.getName();
    PsiElement declaration = ContainerUtil.getLastItem(migrationField.getDeclarations());
    if (StringUtil.isEmpty(name) || declaration == null) {
      return null;
    }
    return declaration instanceof RCall ? new MyPsiElement((RCall)declaration, name, name, RailsIcons.EXPLICIT_ICON_DB_FIELD) : declaration;
  }

  /**
   * Fake element over the declaring call whose shown name may differ from the argument it
   * navigates to.
   */
  public static final class MyPsiElement extends ArgumentFakePsiElement {
    private final String myNavigationElementName;
    private final Icon myIcon;

    private MyPsiElement(@NotNull RCall fakeCall, @NotNull String name, @NotNull String navigationElementName, @NotNull Icon icon) {
      super(fakeCall, name);
      myNavigationElementName = navigationElementName;
      myIcon = icon;
    }

    @Override
    public boolean equals(@Nullable Object o) {
      if (this == o) return true;
      if (!super.equals(o)) return false;
      MyPsiElement element = (MyPsiElement)o;
      // Navigation name and icon take part in equality, so a reader and a variant over the same
      // call are not equal even if their names match.
      return myNavigationElementName.equals(element.myNavigationElementName) && myIcon.equals(element.myIcon);
    }

    @Nullable
    @Override
    public PsiElement getNameIdentifier() {
      // Looks up the argument by the field name, not by this element's own name, so the writer and
      // all variants resolve to the same argument.
      return getArgumentByName(myNavigationElementName);
    }

    @Override
    @Nullable
    public String getTypeName() {
      // Elements built with the instance-method icon read as "method"; those with the
      // database-field icon (reader and writer) read as an attribute.
      return myIcon == INSTANCE_METHOD_ICON ? RBundle.message("method") : RBundle.message("rails.activeRecord.presentation.attribute.type");
    }

    @Nullable
    public Icon getIcon() {
      return myIcon;
    }

    @Override
    public int hashCode() {
      // Combines the same two fields that equals compares, keeping hashCode consistent with
      // equals.
      int result = super.hashCode();
      result = 31 * result + myNavigationElementName.hashCode();
      result = 31 * result + myIcon.hashCode();
      return result;
    }
  }
}
