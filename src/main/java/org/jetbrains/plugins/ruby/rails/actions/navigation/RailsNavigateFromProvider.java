/*
 * Extension point through which Rails-aware plugins map a file or PSI location to its related
 * controller, helper, model, database tables, views and layouts. Each method returns null or an
 * empty collection by default, so a subclass overrides only the lookups it can answer. Callers go
 * through every registered provider and merge what they get back. layoutBy is the one derived
 * lookup: it builds on controllerBy.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation;

import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.rails.model.RailsViewOwner;

public abstract class RailsNavigateFromProvider {
  /**
   * Registered implementations are read from here with getExtensionList, in registration order.
   */
  public static final ExtensionPointName<RailsNavigateFromProvider> EP_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.railsNavigateFrom");

  /**
   * A null result means this provider knows no controller for the file.
   */
  @Nullable
  public RailsViewOwner controllerBy(@NotNull PsiFile psiFile) {
    return null;
  }

  @Nullable
  public RailsHelper helperBy(@NotNull PsiFile psiFile) {
    return null;
  }

  @Nullable
  public RailsModel modelBy(@NotNull PsiFile psiFile) {
    return null;
  }

  /**
   * The items returned here are added as they are, so the provider chooses their names, icons and
   * keys.
   */
  @NotNull
  public Collection<GotoRelatedItem> dbTablesBy(@NotNull PsiFile psiFile, @NotNull DataContext dataContext) {
    return Collections.emptySet();
  }

  @NotNull
  public List<? extends RailsBaseView> viewsBy(@NotNull PsiElement location, boolean includePartials) {
    return Collections.emptyList();
  }

  @Nullable
  public String viewsFolderUrlBy(@NotNull PsiElement location) {
    return null;
  }

  /**
   * Uses the provider's own controllerBy, so it yields layouts only when that returns a
   * RailsController. A null controller or any other RailsViewOwner gives an empty set.
   */
  public Collection<RailsLayout> layoutBy(@NotNull PsiFile psiFile) {
    final RailsViewOwner controller = controllerBy(psiFile);
    return controller instanceof RailsController ? ((RailsController)controller).getLayouts() : Collections.<RailsLayout>emptySet();
  }

  /**
   * Null means the provider has no extension to offer for new views, and callers then offer no
   * create-view item from it.
   */
  @Nullable
  public String getDefaultViewExtension() {
    return null;
  }
}
