package org.jetbrains.plugins.ruby.ruby.run.context;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectRootManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * <p>A base abstract class for all ruby commands executions which need SDK to be set
 * (this is because we search for SDK in a module/project and return it)</p>
 */
public abstract class RubySdkAwareExecutionContext<T extends RubySdkAwareExecutionContext> extends RubyAbstractExecutionContext<T> {

  /**
   * Arguments for the executed script or command; kept apart from the interpreter arguments.
   */
  private @NotNull List<String> myArguments = Collections.emptyList();

  private @NotNull List<String> myInterpreterArguments = Collections.emptyList();

  /**
   * Fails at once if no SDK can be found, so getRubySdk never hits its assert later.
   */
  public RubySdkAwareExecutionContext(@NotNull Sdk sdk) {
    super(sdk);
    assertSdkAvailable();
  }

  /**
   * There is no SDK check here, so a module without a Ruby SDK is only rejected by later
   * withModule or withProject calls.
   */
  public RubySdkAwareExecutionContext(@NotNull Module module) {
    super(module);
  }

  /**
   * Copies only the arguments from the source; interpreter arguments are not carried over here.
   */
  public RubySdkAwareExecutionContext(@NotNull RubySdkAwareExecutionContext source) {
    super(source);
    withArguments(source.myArguments);
    assertSdkAvailable();
  }

  /**
   * Checks again, because changing the module or project changes how the SDK is found.
   */
  @Override
  public @NotNull T withModule(@Nullable Module module) {
    super.withModule(module);
    assertSdkAvailable();
    return self();
  }

  @Override
  public @NotNull T withProject(@Nullable Project project) {
    super.withProject(project);
    assertSdkAvailable();
    return self();
  }

  /**
   * Validates if a context will be able to find RubySDK
   */
  private void assertSdkAvailable() {
    if (calcRubySdk() == null) {
      throw new RubyNoSdkInContextException(this);
    }
  }

  /**
   * Returns arguments passed to the executed command
   */
  public @NotNull List<String> getArguments() {
    return myArguments;
  }

  /**
   * Sets arguments passed to the executed command
   */
  public @NotNull T withArguments(String... args) {
    // With arguments, this is a fixed-size view over the caller's array.
    myArguments = (args.length == 0 ? Collections.emptyList() : Arrays.asList(args));
    return self();
  }

  /**
   * Sets arguments passed to the executed command
   */
  public @NotNull T withArguments(@Nullable Collection<String> args) {
    myArguments = (args == null || args.isEmpty() ? Collections.emptyList() : new ArrayList<String>(args));
    return self();
  }

  /**
   * @return explicitly set SDK or located on a module/project
   * @see #getExplicitSdk
   */
  @Override
  public @NotNull Sdk getRubySdk() {
    Sdk sdk = calcRubySdk();
    assert sdk != null;
    return sdk;
  }

  /**
   * @return explicitly set SDK
   */
  public @Nullable Sdk getExplicitSdk() {
    return super.getRubySdk();
  }

  /**
   * Retrieve the list of Ruby interpreter options.
   * @return list of Ruby interpreter options
   */
  public @NotNull List<String> getInterpreterArguments() {
    // Returns a copy, so callers may change it, as executeScript does by adding to its list.
    return new ArrayList<> (myInterpreterArguments);
  }

  /**
   * Sets the list of Ruby interpreter options.
   * @param opts list of Ruby interpreter options
   */
  public @NotNull T withInterpreterArguments(String... opts) {
    myInterpreterArguments = (opts.length == 0 ? Collections.emptyList() : Arrays.asList(opts));
    return self();
  }

  /**
   * Sets the list of Ruby interpreter options.
   * @param opts list of Ruby interpreter options
   */
  public @NotNull T withInterpreterArguments(@NotNull Collection<String> opts) {
    myInterpreterArguments = (opts.isEmpty() ? Collections.emptyList() : new ArrayList<>(opts));
    return self();
  }

  /**
   * @return explicitly set a ruby sdk or calculated if possible
   */
  protected @Nullable Sdk calcRubySdk() {
    Sdk explicitSdk = super.getRubySdk();
    if (explicitSdk != null) {
      // explicit sdk
      return explicitSdk;
    }

    if (getModule() != null) {
      // try to search it in a module
      Sdk moduleSdk = RModuleUtil.getInstance().findRubySdkForModule(getModule());
      if (moduleSdk != null) {
        // sdk for a module
        return moduleSdk;
      }
    }

    if (getProject() != null) {
      // try to search it in project
      Sdk projectSdk = ProjectRootManager.getInstance(getProject()).getProjectSdk();
      if (projectSdk != null && projectSdk.getSdkType() instanceof RubySdkType) {
        return projectSdk;
      }
    }

    return null;
  }

  @Override
  public T copy() {
    // The cast relies on the generic with-methods returning the subclass through self().
    return (T)super.copy()
      .withArguments(myArguments)
      .withInterpreterArguments(myInterpreterArguments);
  }
}
