/*
 * Supplies Go To Related entries that lead from a Ruby class to the FactoryBot factories whose
 * instance FQN equals that class's nested FQN. The provider finds the class that encloses the
 * context element and scans the factories in the project's test scope. It keeps each non-alias
 * factory that has a primary declaration and wraps it in an item labelled with the factory name.
 * Each item shows the declaration's location and icon.
 */
package org.jetbrains.plugins.ruby.factoryBot.navigation;

import com.intellij.navigation.GotoRelatedItem;
import com.intellij.navigation.GotoRelatedProvider;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScopesCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.SortedList;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.impl.RubyFactoryBotModelFakePsiElement;
import org.jetbrains.plugins.ruby.factoryBot.model.RubyFactoryBotModelUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

public final class RubyFactoryBotGotoRelatedProvider extends GotoRelatedProvider {

  /**
   * Group title shared by every item, so all factory entries appear under one heading in the
   * popup.
   */
  private static final String FACTORY_GROUP = RBundle.message("ruby.factoryBot.gotoRelated.factories.title");

  @Override
  public @NotNull List<? extends GotoRelatedItem> getItems(@NotNull PsiElement context) {
    return getFactoryRelatedItems(context.getProject(), context);
  }

  private static @NotNull List<? extends GotoRelatedItem> getFactoryRelatedItems(@NotNull Project project, @NotNull PsiElement context) {
    // The list stays ordered by getCustomName, which is the factory name, so entries come out
    // alphabetical whatever order the factories are processed in.
    List<GotoRelatedItem> items = new SortedList<>(Comparator.comparing(GotoRelatedItem::getCustomName));
    // Null when the context is not inside a class; nesting makes a class Admin inside module Shop
    // yield Shop::Admin.
    FQN fqn = ObjectUtils.doIfNotNull(RubyPsiUtil.getContainingRClass(context), clazz -> clazz.getFQNWithNesting());
    if (fqn != null && fqn != FQN.INVALID) {
      RubyFactoryBotModelUtil.processFactories(project, GlobalSearchScopesCore.projectTestScope(project), factory -> {
        // Lets a user-cancelled navigation abort a long scan over many factories.
        ProgressManager.checkCanceled();
        // Aliases are skipped, so one entry per real factory appears.
        if (fqn.equals(factory.getInstanceFqn()) && !factory.isAlias()) {
          RubyFactoryBotModelFakePsiElement declaration = factory.getPrimaryDeclaration();
          if (declaration != null) {
            items.add(new MyFactoryRelatedItem(factory.getName(), declaration));
          }
        }
        // Returning true keeps the scan going over all remaining factories.
        return true;
      });
      return items;
    }
    // Reached when there is no enclosing class or its FQN is INVALID.
    return Collections.emptyList();
  }

  private static final class MyFactoryRelatedItem extends GotoRelatedItem {
    private final @NotNull String myName;

    private MyFactoryRelatedItem(@NotNull String name, @NotNull RubyFactoryBotModelFakePsiElement element) {
      super(element, FACTORY_GROUP);
      myName = name;
    }

    @Override
    public @NotNull RubyFactoryBotModelFakePsiElement getElement() {
      // The constructor only accepts a non-null declaration of this type, which is what the cast
      // relies on.
      return (RubyFactoryBotModelFakePsiElement)ObjectUtils.notNull(super.getElement());
    }

    @Override
    public @NotNull String getCustomContainerName() {
      return getElement().getLocationString();
    }

    @Override
    public @Nullable Icon getCustomIcon() {
      return getElement().getIcon();
    }

    @Override
    public @NotNull String getCustomName() {
      return myName;
    }
  }
}
