/*
 * Runs a Rails generator as an external process and turns the files it reports as created into PSI
 * elements. Both update and actionPerformed require a module with Rails support, and
 * actionPerformed passes the first selected directory to invokeDialog. The dialog hands the typed
 * text to a SimpleGeneratorInputValidator. When the dialog is about to close, the validator calls
 * checkArgsBeforeInvoke and then invokeAction, and keeps the result for invokeDialog to return.
 * Subclasses change the dialog, the titles and the argument checks by overriding the protected
 * methods.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators.actions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;

import com.intellij.ide.IdeView;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;

/**
 * Runs a Rails generator ("rails generate model User name:string") in the module's application, asking for its
 * arguments first.
 */
public class SimpleGeneratorAction extends AnAction {
  /** A line of the generator's output that reports a created file: "      create  app/models/user.rb". */
  private static final Pattern CREATED_FILE = Pattern.compile("^\\s*create\\s+(\\S.*?)\\s*$");

  /**
   * Put on the command line right after the generate script, and used in the dialog texts.
   */
  @NotNull private final String myGeneratorName;

  public SimpleGeneratorAction(@NotNull String generatorName) {
    // The generator's name doubles as the menu text; there is no icon.
    this(generatorName, generatorName, "Run the '" + generatorName + "' generator", null);
  }

  public SimpleGeneratorAction(@NotNull String generatorName, @Nullable String text, @Nullable String description, @Nullable Icon icon) {
    super(text, description, icon);
    myGeneratorName = generatorName;
  }

  @NotNull
  public String getGeneratorName() {
    return myGeneratorName;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {
    Module module = LangDataKeys.MODULE.getData(e.getDataContext());
    // The action is hidden, not just disabled, for modules without Rails support.
    e.getPresentation().setEnabledAndVisible(module != null && RailsFacetUtil.hasRailsSupport(module));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Module module = LangDataKeys.MODULE.getData(e.getDataContext());
    // The update check is repeated here, so the dialog only opens for a module with Rails support.
    if (module == null || !RailsFacetUtil.hasRailsSupport(module)) return;
    IdeView view = LangDataKeys.IDE_VIEW.getData(e.getDataContext());
    // Only the first selected directory is passed on; it is null when there is no IDE view or no
    // selection.
    PsiDirectory[] directories = view != null ? view.getDirectories() : PsiDirectory.EMPTY_ARRAY;
    invokeDialog(module, directories.length > 0 ? directories[0] : null);
  }

  protected String getGenerateDialogTitle(@Nullable Module module) {
    return "Run Rails Generator '" + myGeneratorName + "'";
  }

  protected String getErrorTitle() {
    return "Cannot Run Rails Generator";
  }

  protected SimpleGeneratorInputValidator createValidator(@NotNull Module module, @Nullable PsiDirectory directory) {
    return new SimpleGeneratorInputValidator(this, module, directory);
  }

  /**
   * Asks for the generator's arguments and runs it.
   *
   * @return what the generator created
   */
  protected PsiElement[] invokeDialog(@NotNull Module module, @Nullable PsiDirectory directory) {
    SimpleGeneratorInputValidator validator = createValidator(module, directory);
    // The typed text returned here is ignored: the generator runs inside the validator's canClose.
    // If that never succeeds, the validator's elements stay empty.
    Messages.showInputDialog(module.getProject(), "Arguments of the '" + myGeneratorName + "' generator:",
                             getGenerateDialogTitle(module), Messages.getQuestionIcon(), "", validator);
    return validator.getCreatedElements();
  }

  /**
   * Refuses arguments that the generator can't take.
   */
  protected void checkArgsBeforeInvoke(@NotNull String generatorArgs, @Nullable PsiDirectory directory) throws IncorrectOperationException {
    if (generatorArgs.indexOf('\n') >= 0) {
      throw new IncorrectOperationException("The arguments must be on one line");
    }
  }

  /**
   * Runs "rails generate" with this generator and the arguments in the environment, in the module's application.
   *
   * @return the files the generator reports as created
   */
  @NotNull
  public PsiElement[] invokeAction(@NotNull String generatorArgs, @Nullable String environment, @NotNull Module module) {
    String homePath = RailsFacetUtil.getRailsAppHomeDirPath(module);
    Sdk sdk = ModuleRootManager.getInstance(module).getSdk();
    // This exception reaches the validator's canClose, which shows it and keeps the dialog open.
    if (homePath == null || sdk == null || sdk.getHomePath() == null) {
      throw new IncorrectOperationException("The module has no Rails application or no Ruby SDK");
    }
    List<String> command = new ArrayList<>();
    command.add(sdk.getHomePath());
    // The first script found wins. An app with bin/rails runs [sdk, "bin/rails", "generate", name,
    // args...]. Next comes script/rails with generate. Otherwise script/generate is used, which
    // takes no subcommand.
    if (new File(homePath, "bin/rails").isFile()) {
      command.addAll(Arrays.asList("bin/rails", "generate"));
    } else if (new File(homePath, "script/rails").isFile()) {
      command.addAll(Arrays.asList("script/rails", "generate"));
    } else {
      command.add("script/generate");
    }
    command.add(myGeneratorName);
    // Given "  User name:string ", the text is trimmed and split on whitespace into "User" and
    // "name:string". Empty input splits into one empty string, which is skipped.
    for (String arg : generatorArgs.trim().split("\\s+")) {
      if (!arg.isEmpty()) command.add(arg);
    }
    List<String> created = new ArrayList<>();
    try {
      // Running in the app's folder makes the relative script paths resolve. Merging stderr lets
      // error lines go through the same reading loop.
      ProcessBuilder builder = new ProcessBuilder(command).directory(new File(homePath)).redirectErrorStream(true);
      // With a null or empty environment, RAILS_ENV is not set here and stays as inherited.
      if (environment != null && !environment.isEmpty()) builder.environment().put("RAILS_ENV", environment);
      Process process = builder.start();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
        String line;
        while ((line = reader.readLine()) != null) {
          System.out.println(line);  // the generator's output shows whatever its end: Rails says why it made nothing
          Matcher matcher = CREATED_FILE.matcher(line);
          if (matcher.matches()) created.add(matcher.group(1));
        }
      }
      // The output is read to its end before waiting, so the child never stalls on a full output
      // pipe.
      int exitCode = process.waitFor();
      if (exitCode != 0) {
        // A non-zero exit discards every path collected so far; the message includes the whole
        // command.
        throw new IncorrectOperationException("'" + String.join(" ", command) + "' exited with code " + exitCode);
      }
    }
    catch (IOException e) {
      throw new IncorrectOperationException(e.getMessage());
    }
    catch (InterruptedException e) {
      // Restores the interrupt flag that the catch cleared, so callers can still see it.
      Thread.currentThread().interrupt();
      throw new IncorrectOperationException("Interrupted");
    }
    List<PsiElement> result = new ArrayList<>();
    PsiManager psiManager = PsiManager.getInstance(module.getProject());
    for (String path : created) {
      // The generator wrote the files outside the IDE, so the VFS must be refreshed to see them.
      // Reported paths are relative to the app's folder, and paths with no file are skipped.
      VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(new File(homePath, path).getPath());
      if (file == null) continue;
      PsiElement element = file.isDirectory() ? psiManager.findDirectory(file) : psiManager.findFile(file);
      if (element instanceof PsiFile || element instanceof PsiDirectory) result.add(element);
    }
    return result.toArray(PsiElement.EMPTY_ARRAY);
  }
}
