// Stand-in host: the launcher's commands, what a person does with the plug-in's jobs, printed plainly.
package standin;

import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.completion.CompletionService;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.coverage.CoverageDataManager;
import com.intellij.coverage.CoverageExecutor;
import com.intellij.coverage.CoverageSuite;
import com.intellij.execution.Executor;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;
import com.intellij.execution.console.ConsoleExecuteAction;
import com.intellij.execution.console.LanguageConsoleImpl;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.LanguageFormatting;
import com.intellij.lang.LanguageRefactoringSupport;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolderImpl;
import com.intellij.lang.refactoring.InlineActionHandler;
import com.intellij.lang.refactoring.NamesValidator;
import com.intellij.lang.refactoring.RefactoringSupportProvider;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.refactoring.RefactoringActionHandler;
import com.intellij.refactoring.rename.RenameUtil;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.intellij.xdebugger.frame.XCompositeNode;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XValueChildrenList;
import com.intellij.xdebugger.frame.XValueGroup;
import com.intellij.xdebugger.frame.XValuePlace;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The commands of the launcher; each prints what it can do and, plainly, what it can't. */
final class Commands {
  private static final LanguageExtension<PsiStructureViewFactory> STRUCTURE =
    new LanguageExtension<>("com.intellij.lang.psiStructureViewFactory");
  private static final LanguageExtension<NamesValidator> NAMES = new LanguageExtension<>("com.intellij.lang.namesValidator");

  private final Host myHost;
  private final PrintStream myOut;

  Commands(Host host, PrintStream out) {
    myHost = host;
    myOut = out;
  }

  int run(String[] command) throws Exception {
    String[] args = Arrays.copyOfRange(command, 1, command.length);
    switch (command[0]) {
      case "open": return open(args);
      case "structure": return structure(args);
      case "format": return format(args);
      case "resolve": return resolve(args);
      case "complete": return complete(args);
      case "action": return action(args);
      case "run": return runConfiguration(args);
      case "debug": return debugConfiguration(args);
      case "coverage": return coverage(args);
      case "intention": return intention(args);
      case "refactor": return refactor(args);
      case "sdks": return sdks();
      case "console": return console(args);
      default:
        myOut.println("unknown command: " + command[0]
                      + " (open FILE | structure FILE | format FILE [--write] | resolve FILE OFFSET | complete FILE OFFSET"
                      + " | action ID FILE OFFSET | run TYPE-ID [NAME=VALUE...] | debug TYPE-ID [NAME=VALUE | FILE:LINE...]"
                      + " | coverage TYPE-ID [NAME=VALUE...] | intention NAME FILE OFFSET"
                      + " | refactor rename|extract-method|introduce-variable|inline FILE OFFSET|START-END [NAME] | sdks | console LINE...)");
        return 2;
    }
  }

  /** A file of the project, by a path relative to its folder or absolute. */
  private VirtualFile virtualFile(String path) {
    Path file = Path.of(myHost.project.getBasePath()).resolve(path).normalize();
    VirtualFile result = LocalFileSystem.getInstance().findFileByPath(file.toString());
    if (result == null) throw new IllegalArgumentException("no such file: " + file);
    return result;
  }

  private PsiFile psiFile(String path) {
    PsiFile file = PsiManager.getInstance(myHost.project).findFile(virtualFile(path));
    if (file == null) throw new IllegalArgumentException("no PSI for " + path);
    return file;
  }

  /** An offset as a number, or as LINE:COL counted from 1. */
  private static int offset(PsiFile file, String text) {
    int colon = text.indexOf(':');
    if (colon < 0) return Integer.parseInt(text);
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    return document.getLineStartOffset(Integer.parseInt(text.substring(0, colon)) - 1) + Integer.parseInt(text.substring(colon + 1)) - 1;
  }

  private Editor editor(PsiFile file, int offset) {
    Document document = PsiDocumentManager.getInstance(myHost.project).getDocument(file);
    Editor editor = EditorFactory.getInstance().createEditor(document, myHost.project);
    editor.getCaretModel().moveToOffset(offset);
    return editor;
  }

  private int open(String[] args) {
    VirtualFile virtualFile = virtualFile(args[0]);
    FileType type = FileTypeManager.getInstance().getFileTypeByFile(virtualFile);
    myOut.println("file type: " + type.getName());
    PsiFile file = PsiManager.getInstance(myHost.project).findFile(virtualFile);
    String text = file != null ? file.getText() : FileDocumentManager.getInstance().getDocument(virtualFile).getText();
    step("tokens", () -> tokens(type, virtualFile, text));
    if (file == null) {
      myOut.println("no PSI: no parser for " + type.getName());
      return 1;
    }
    myOut.println("PSI (" + file.getLanguage().getID() + "):");
    tree(file, 1);
    // A template file has a tree for each language of its view: the template data and the code embedded in it.
    file.getViewProvider().getLanguages().stream().filter(language -> language != file.getLanguage())
      .sorted(java.util.Comparator.comparing(Language::getID)).forEach(language -> step("PSI " + language.getID(), () -> {
        PsiFile root = file.getViewProvider().getPsi(language);
        if (root == null) return;
        myOut.println("PSI (" + language.getID() + "):");
        tree(root, 1);
      }));
    int[] problems = {0};
    step("annotators", () -> {
      for (Annotation annotation : AnnotationHolderImpl.annotate(file)) {
        if (annotation.getMessage() == null && annotation.getTextAttributes() != null) {
          myOut.println("highlight " + annotation.getStartOffset() + "-" + annotation.getEndOffset() + ": " + annotation.getTextAttributes().getExternalName());
          continue;
        }
        myOut.println(annotation.getSeverity() + " " + annotation.getStartOffset() + "-" + annotation.getEndOffset() + ": " + annotation.getMessage());
        problems[0]++;
      }
    });
    for (PluginXml.Entry entry : myHost.entries("com.intellij.localInspection")) {
      if (!file.getLanguage().getID().equals(entry.get("language"))) continue;
      step("inspection " + entry.get("shortName"), () -> {
        for (ProblemDescriptor problem : InspectionEngine.inspect(file, (LocalInspectionTool)myHost.instance(entry), false)) {
          myOut.println(entry.get("shortName") + " line " + (problem.getLineNumber() + 1) + ": " + problem.getDescriptionTemplate());
          problems[0]++;
        }
      });
    }
    myOut.println("problems: " + problems[0]);
    return 0;
  }

  /** The tokens as the editor highlights them: its highlighter for the file type, layers included. */
  private void tokens(FileType type, VirtualFile virtualFile, String text) {
    Document document = FileDocumentManager.getInstance().getDocument(virtualFile);
    EditorHighlighter editorHighlighter = ((EditorEx)EditorFactory.getInstance().createEditor(document, myHost.project)).getHighlighter();
    if (!(editorHighlighter instanceof LexerEditorHighlighter highlighter)) {
      myOut.println("no syntax highlighter for " + type.getName());
      return;
    }
    highlighter.setText(text);
    myOut.println("tokens:");
    HighlighterIterator iterator = highlighter.createIterator(0);
    for (int i = 0; !iterator.atEnd(); iterator.advance(), i++) {
      StringBuilder keys = new StringBuilder();
      for (TextAttributesKey key : highlighter.getTokenHighlights(i)) keys.append(' ').append(key.getExternalName());
      myOut.println("  " + iterator.getTokenType() + " '" + escape(text.substring(iterator.getStart(), iterator.getEnd())) + "'" + keys);
    }
  }

  private void tree(PsiElement element, int depth) {
    String name = element.getNode() != null ? String.valueOf(element.getNode().getElementType()) : element.toString();
    myOut.println("  ".repeat(depth) + name + (element.getTextRange() == null ? "" : " " + element.getTextRange())
                  + (element.getFirstChild() == null ? " '" + escape(element.getText()) + "'" : ""));
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) tree(child, depth + 1);
  }

  private int structure(String[] args) {
    PsiFile file = psiFile(args[0]);
    PsiStructureViewFactory factory = STRUCTURE.forLanguage(file.getLanguage());
    StructureViewBuilder builder = factory == null ? null : factory.getStructureViewBuilder(file);
    if (builder == null) {
      myOut.println("no structure view for " + file.getLanguage().getID());
      return 1;
    }
    node(builder instanceof TreeBasedStructureViewBuilder tree ? tree.createStructureViewModel(null).getRoot()
                                                               : builder.createStructureView(null, myHost.project).getTreeModel().getRoot(), 0);
    return 0;
  }

  private void node(TreeElement element, int depth) {
    ItemPresentation presentation = element.getPresentation();
    String location = presentation.getLocationString();
    myOut.println("  ".repeat(depth) + presentation.getPresentableText() + (location == null || location.isEmpty() ? "" : " (" + location + ")"));
    for (TreeElement child : element.getChildren()) node(child, depth + 1);
  }

  private int format(String[] args) {
    PsiFile file = psiFile(args[0]);
    if (LanguageFormatting.INSTANCE.forContext(file) == null) {
      myOut.println("no formatter for " + file.getLanguage().getID());
      return 1;
    }
    CodeStyleManager.getInstance(myHost.project).reformat(file);
    Document document = PsiDocumentManager.getInstance(myHost.project).getDocument(file);
    myOut.print(document.getText());
    if (Arrays.asList(args).contains("--write")) FileDocumentManager.getInstance().saveDocument(document);
    return 0;
  }

  private int resolve(String[] args) {
    PsiFile file = psiFile(args[0]);
    int offset = offset(file, args[1]);
    PsiElement element = file.findElementAt(offset);
    myOut.println("element: " + describe(element));
    PsiReference reference = TargetElementUtil.findReference(editor(file, offset), offset);
    if (reference == null) {
      myOut.println("no reference at " + offset);
      return 1;
    }
    myOut.println("reference: " + reference.getCanonicalText());
    PsiElement target = reference.resolve();
    ResolveResult[] targets = target == null && reference instanceof PsiPolyVariantReference poly ? poly.multiResolve(false) : ResolveResult.EMPTY_ARRAY;
    if (targets.length == 0) myOut.println("target: " + describe(target));
    for (ResolveResult result : targets) myOut.println("target: " + describe(result.getElement())); // several, as the host lists them to go to
    return 0;
  }

  private static String describe(PsiElement element) {
    if (element == null) return "none";
    PsiFile file = element.getContainingFile();
    String where = file == null ? "" : " in " + file.getName() + " at " + element.getTextOffset();
    return (element.getNode() != null ? element.getNode().getElementType() : element) + " '" + escape(element.getText()) + "'" + where;
  }

  private int complete(String[] args) {
    PsiFile file = psiFile(args[0]);
    int offset = offset(file, args[1]);
    for (LookupElement item : CompletionService.getCompletionService().performCompletion(file, offset, editor(file, offset))) {
      myOut.println(item.getLookupString());
    }
    return 0;
  }

  private int action(String[] args) {
    AnAction action = ActionManager.getInstance().getAction(args[0]);
    if (action == null) {
      myOut.println("no action " + args[0]);
      return 1;
    }
    Map<String, Object> data = new HashMap<>();
    data.put(CommonDataKeys.PROJECT.getName(), myHost.project);
    data.put(LangDataKeys.MODULE.getName(), ModuleManager.getInstance(myHost.project).getModules()[0]);
    data.put(PlatformDataKeys.CONTEXT_COMPONENT.getName(), new javax.swing.JPanel());  // the focused component: the editor's, with a file
    if (args.length > 1) {
      PsiFile file = psiFile(args[1]);
      int offset = args.length > 2 ? offset(file, args[2]) : 0;
      Editor editor = editor(file, offset);
      data.put(CommonDataKeys.PSI_FILE.getName(), file);
      data.put(CommonDataKeys.VIRTUAL_FILE.getName(), file.getVirtualFile());
      data.put(CommonDataKeys.EDITOR.getName(), editor);
      data.put(CommonDataKeys.PSI_ELEMENT.getName(), file.findElementAt(offset));
      data.put(PlatformDataKeys.CONTEXT_COMPONENT.getName(), editor.getContentComponent());
    }
    AnActionEvent event = AnActionEvent.createFromDataContext("standin", action.getTemplatePresentation().clone(),
                                                              SimpleDataContext.getSimpleContext(data, null));
    int[] result = {0};
    myHost.application.withScreen(() -> result[0] = perform(args[0], action, event, args.length > 1 ? args[1] : null));
    return result[0];
  }

  /** Performs the action, or shows the group's menu, as a person at the screen does. */
  private int perform(String id, AnAction action, AnActionEvent event, String path) {
    if (action instanceof ActionGroup group) {
      // opening the menu starts the loading of its items in the background; the person waits for it and opens it again
      group.getChildren(event);
      myHost.application.waitForPooledTasks(120_000);
      menu(group, event, 0);
      return 0;
    }
    action.update(event);
    if (!event.getPresentation().isEnabled()) {
      myOut.println("action " + id + " is disabled here");
      return 1;
    }
    action.actionPerformed(event);
    myHost.application.waitForPooledTasks(120_000);
    myOut.println("performed " + id);
    if (path != null) myOut.print(PsiDocumentManager.getInstance(myHost.project).getDocument(psiFile(path)).getText());
    return 0;
  }

  /** Invokes the registered intention of that class name at the caret, as a person does from the editor. */
  private int intention(String[] args) {
    PsiFile file = psiFile(args[1]);
    Editor editor = editor(file, offset(file, args[2]));
    for (PluginXml.Entry entry : myHost.entries("com.intellij.intentionAction")) {
      String className = entry.element.getElementsByTagName("className").item(0).getTextContent().trim();
      if (!className.endsWith("." + args[0])) continue;
      IntentionAction intention = (IntentionAction)Host.newInstance(Host.load(className), null);
      if (!intention.isAvailable(myHost.project, editor, file)) {
        myOut.println("intention " + args[0] + " is not available here");
        return 1;
      }
      if (intention.startInWriteAction()) WriteCommandAction.runWriteCommandAction(myHost.project, () -> intention.invoke(myHost.project, editor, file));
      else com.intellij.openapi.command.CommandProcessor.getInstance().executeCommand(myHost.project, () -> intention.invoke(myHost.project, editor, file), intention.getText(), null);
      myOut.print(editor.getDocument().getText());
      return 0;
    }
    myOut.println("no intention " + args[0]);
    return 1;
  }

  /** Runs a refactoring of the file's language at the caret or on the selection; its dialog takes the given name. */
  private int refactor(String[] args) {
    PsiFile file = psiFile(args[1]);
    String[] range = args[2].split("-");
    Editor editor = editor(file, offset(file, range[0]));
    if (range.length > 1) editor.getSelectionModel().setSelection(offset(file, range[0]), offset(file, range[1]));
    String name = args.length > 3 ? args[3] : null;
    if (args[0].equals("rename")) return rename(file, editor, name);
    if (args[0].equals("inline")) return inline(file, editor);
    RefactoringSupportProvider provider = LanguageRefactoringSupport.INSTANCE.forLanguage(file.getLanguage());
    RefactoringActionHandler handler = provider == null ? null : switch (args[0]) {
      case "extract-method" -> provider.getExtractMethodHandler();
      case "introduce-variable" -> provider.getIntroduceVariableHandler();
      default -> null;
    };
    if (handler == null) {
      myOut.println("no " + args[0] + " refactoring for " + file.getLanguage().getID());
      return 1;
    }
    editor.getSettings().setVariableInplaceRenameEnabled(false); // no template to type in: names come through the dialogs
    DialogWrapper.typeIntoNextDialog(name);
    String before = editor.getDocument().getText();
    handler.invoke(myHost.project, editor, file, SimpleDataContext.getProjectContext(myHost.project));
    DialogWrapper.typeIntoNextDialog(null);
    PsiDocumentManager.getInstance(myHost.project).commitAllDocuments();
    if (before.equals(editor.getDocument().getText())) {
      myOut.println(args[0] + " changed nothing");
      return 1;
    }
    myOut.print(editor.getDocument().getText());
    return 0;
  }

  /** Inlines the element at the caret through the first inline handler of its language that can. */
  private int inline(PsiFile file, Editor editor) {
    PsiElement element = TargetElementUtil.getInstance().findTargetElement(editor, TargetElementUtil.getInstance().getAllAccepted());
    for (InlineActionHandler handler : InlineActionHandler.EP_NAME.getExtensionList()) {
      if (element == null || !handler.isEnabledForLanguage(element.getLanguage()) || !handler.canInlineElement(element)) continue;
      handler.inlineElement(myHost.project, editor, element);
      PsiDocumentManager.getInstance(myHost.project).commitAllDocuments();
      myOut.print(editor.getDocument().getText());
      return 0;
    }
    myOut.println("nothing to inline here");
    return 1;
  }

  /** Renames the element at the caret and its references in the project, as the rename dialog does with a valid name. */
  private int rename(PsiFile file, Editor editor, String name) {
    PsiElement element = TargetElementUtil.getInstance().findTargetElement(editor, TargetElementUtil.getInstance().getAllAccepted());
    if (element == null) {
      myOut.println("nothing to rename here");
      return 1;
    }
    NamesValidator validator = NAMES.forLanguage(element.getLanguage());
    if (validator != null && (!validator.isIdentifier(name, myHost.project) || validator.isKeyword(name, myHost.project))) {
      myOut.println("'" + name + "' is not a valid name for " + (element instanceof PsiNamedElement named ? named.getName() : element.getText()));
      return 1;
    }
    var usages = RenameUtil.findUsages(element, name, false, false, Map.of());
    WriteCommandAction.runWriteCommandAction(myHost.project, () -> RenameUtil.doRename(element, name, usages, myHost.project, null));
    PsiDocumentManager.getInstance(myHost.project).commitAllDocuments();
    java.util.Set<PsiFile> files = new java.util.LinkedHashSet<>();
    files.add(element.getContainingFile());
    for (var usage : usages) files.add(usage.getFile());
    for (PsiFile changed : files) {
      myOut.println("--- " + changed.getName());
      myOut.print(PsiDocumentManager.getInstance(myHost.project).getDocument(changed).getText());
    }
    return 0;
  }

  /** Shows a group's children as its menu would: the visible ones, nested groups indented. */
  private void menu(ActionGroup group, AnActionEvent event, int depth) {
    for (AnAction child : group.getChildren(event)) {
      if (child instanceof Separator) continue;
      AnActionEvent childEvent = AnActionEvent.createFromDataContext("standin", child.getTemplatePresentation().clone(), event.getDataContext());
      child.update(childEvent);
      if (!childEvent.getPresentation().isVisible()) continue;
      String description = childEvent.getPresentation().getDescription();
      myOut.println("  ".repeat(depth) + childEvent.getPresentation().getText() + (description == null ? "" : "  # " + description));
      if (child instanceof ActionGroup nested) menu(nested, childEvent, depth + 1);
    }
  }

  private int runConfiguration(String[] args) throws Exception {
    return runConfiguration(args, DefaultRunExecutor.getRunExecutorInstance());
  }

  private int runConfiguration(String[] args, Executor executor) throws Exception {
    ConfigurationType type = ConfigurationTypeUtil.findConfigurationType(args[0]);
    if (type == null) {
      myOut.println("no run configuration type " + args[0]);
      return 1;
    }
    RunManager manager = RunManager.getInstance(myHost.project);
    RunnerAndConfigurationSettings settings = manager.createConfiguration(args[0], type.getConfigurationFactories()[0]);
    for (String pair : Arrays.copyOfRange(args, 1, args.length)) {
      int eq = pair.indexOf('=');
      setProperty(settings.getConfiguration(), pair.substring(0, eq), pair.substring(eq + 1));
    }
    manager.addConfiguration(settings);
    ExecutionEnvironmentBuilder.create(executor, settings).buildAndExecute();
    var descriptors = RunContentManager.getInstance(myHost.project).getAllDescriptors();
    if (descriptors.isEmpty()) {
      myOut.println("nothing was started");
      return 1;
    }
    RunContentDescriptor descriptor = descriptors.get(descriptors.size() - 1);
    descriptor.getProcessHandler().waitFor(120_000);
    if (descriptor.getExecutionConsole() instanceof ConsoleViewImpl console) myOut.print(console.getText());
    if (descriptor.getExecutionConsole() instanceof SMTRunnerConsoleView tests) tests.getResultsViewer().printResults(myOut);
    Integer exit = descriptor.getProcessHandler().getExitCode();
    myOut.println("exit code: " + exit);
    return exit == null ? 1 : exit;
  }

  /** Sets a property of a run configuration through its setter that takes a string, a boolean, an int or an enum constant. */
  private static void setProperty(Object target, String name, String value) throws ReflectiveOperationException {
    String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    for (java.lang.reflect.Method method : target.getClass().getMethods()) {
      if (!method.getName().equals(setter) || method.getParameterCount() != 1) continue;
      Class<?> type = method.getParameterTypes()[0];
      if (type == String.class) method.invoke(target, value);
      else if (type == boolean.class) method.invoke(target, Boolean.parseBoolean(value));
      else if (type == int.class) method.invoke(target, Integer.parseInt(value));
      else if (type.isEnum()) method.invoke(target, enumConstant(type, value));
      else continue;
      return;
    }
    throw new IllegalArgumentException("no setter " + setter + " on " + target.getClass().getName());
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static Object enumConstant(Class<?> type, String name) {
    return Enum.valueOf((Class<Enum>)type, name);
  }

  /** Runs one step; a failure is printed, and the command goes on. */
  private void step(String name, Runnable step) {
    try {
      step.run();
    }
    catch (RuntimeException | LinkageError e) {
      myOut.println(name + " failed: " + e);
    }
  }

  private static String escape(String text) {
    return text.replace("\n", "\\n").replace("\t", "\\t");
  }

  /**
   * Starts a run configuration under the Debug executor, with line breakpoints at the FILE:LINE arguments; waits until the
   * program pauses or its session ends, prints where it paused and its stack, and ends the session.
   */
  private int debugConfiguration(String[] args) throws Exception {
    ConfigurationType type = ConfigurationTypeUtil.findConfigurationType(args[0]);
    if (type == null) {
      myOut.println("no run configuration type " + args[0]);
      return 1;
    }
    RunManager manager = RunManager.getInstance(myHost.project);
    RunnerAndConfigurationSettings settings = manager.createConfiguration(args[0], type.getConfigurationFactories()[0]);
    for (String arg : Arrays.copyOfRange(args, 1, args.length)) {
      int eq = arg.indexOf('=');
      if (eq < 0 && !addLineBreakpoint(arg)) return 1;
      if (eq >= 0) setProperty(settings.getConfiguration(), arg.substring(0, eq), arg.substring(eq + 1));
    }
    manager.addConfiguration(settings);
    ExecutionEnvironmentBuilder.create(DefaultDebugExecutor.getDebugExecutorInstance(), settings).buildAndExecute();
    XDebugSession session = XDebuggerManager.getInstance(myHost.project).getCurrentSession();
    if (session == null) {
      myOut.println("the debug session ended before the program paused");
      return 1;
    }
    long deadline = System.currentTimeMillis() + 60_000;
    while (!session.isSuspended() && !session.isStopped() && System.currentTimeMillis() < deadline) Thread.sleep(20);
    if (!session.isSuspended()) {
      myOut.println("the program did not pause");
      session.stop();
      return 1;
    }
    XSourcePosition position = session.getCurrentPosition();
    myOut.println("paused at " + (position == null ? "an unknown place" : projectPath(position.getFile()) + ":" + (position.getLine() + 1)));
    XExecutionStack stack = session.getSuspendContext().getActiveExecutionStack();
    if (stack != null) {
      myOut.println(stack.getDisplayName());
      stack.computeStackFrames(0, new XExecutionStack.XStackFrameContainer() {
        @Override
        public void addStackFrames(List<? extends XStackFrame> frames, boolean last) {
          for (XStackFrame frame : frames) {
            XSourcePosition at = frame.getSourcePosition();
            myOut.println("  " + (at == null ? "?" : projectPath(at.getFile()) + ":" + (at.getLine() + 1)));
          }
        }

        @Override
        public void errorOccurred(String errorMessage) {
          myOut.println("  " + errorMessage);
        }
      });
    }
    if (session.getCurrentStackFrame() != null) printVariables(session.getCurrentStackFrame());
    session.stop();
    return 0;
  }

  /** Prints the variables of a stack frame, each with its value's text, as its variables view shows them. */
  private void printVariables(XStackFrame frame) throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    frame.computeChildren(new XCompositeNode() {
      @Override
      public void addChildren(XValueChildrenList children, boolean last) {
        for (int i = 0; i < children.size(); i++) {
          XValueNodeImpl node = new XValueNodeImpl(children.getName(i), children.getValue(i));
          children.getValue(i).computePresentation(node, XValuePlace.TREE);
          TextRenderer text = new TextRenderer();
          if (node.getValuePresentation() != null) node.getValuePresentation().renderValue(text);
          myOut.println("  " + node.getName() + " = " + text.myText);
        }
        for (XValueGroup group : children.getTopGroups()) myOut.println("  " + group.getName());
        for (XValueGroup group : children.getBottomGroups()) myOut.println("  " + group.getName());
        if (last) done.countDown();
      }

      @Override
      public void tooManyChildren(int remaining) {
      }

      @Override
      public void setAlreadySorted(boolean alreadySorted) {
      }

      @Override
      public void setErrorMessage(String errorMessage) {
        myOut.println("  " + errorMessage);
        done.countDown();
      }

      @Override
      public boolean isObsolete() {
        return false;
      }
    });
    done.await(60, TimeUnit.SECONDS);
  }

  /** Puts a breakpoint of the first registered line breakpoint type that takes it at FILE:LINE (1-based). */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private boolean addLineBreakpoint(String fileAndLine) {
    int colon = fileAndLine.lastIndexOf(':');
    VirtualFile file = virtualFile(fileAndLine.substring(0, colon));
    int line = Integer.parseInt(fileAndLine.substring(colon + 1)) - 1;
    for (Object type : myHost.extensions("com.intellij.xdebugger.breakpointType")) {
      if (type instanceof XLineBreakpointType lineType && lineType.canPutAt(file, line, myHost.project)) {
        XDebuggerManager.getInstance(myHost.project).getBreakpointManager()
          .addLineBreakpoint(lineType, file.getUrl(), line, lineType.createBreakpointProperties(file, line));
        return true;
      }
    }
    myOut.println("no breakpoint can be put at " + fileAndLine);
    return false;
  }

  private String projectPath(VirtualFile file) {
    Path base = Path.of(myHost.project.getBasePath());
    Path path = Path.of(file.getPath());
    return path.startsWith(base) ? base.relativize(path).toString() : path.toString();
  }

  /**
   * Lists the SDKs: the plug-in's SDK refreshers first look for those of their version managers, as at a project's opening
   * with a person at the screen (each one's initializeIfNecessary, refreshSDKs and onProjectOpened, the methods of the
   * interface that their extension point names); then the project's SDK, each module's, and every registered one, with
   * what its type saves of it (version, language level, ...).
   */
  private int sdks() {
    Class<?> refresherInterface = myHost.extensionClass("org.jetbrains.plugins.ruby.rubySdkRefresher");
    myHost.application.withScreen(() -> {
      // off the dispatch thread, as the project's opening runs them
      myHost.application.executeOnPooledThread(() -> {
        for (Object refresher : myHost.extensions("org.jetbrains.plugins.ruby.rubySdkRefresher")) {
          step("refresher " + refresher.getClass().getSimpleName(), () -> {
            try {
              refresherInterface.getMethod("initializeIfNecessary").invoke(refresher);
              refresherInterface.getMethod("refreshSDKs").invoke(refresher);
              refresherInterface.getMethod("onProjectOpened", Project.class).invoke(refresher, myHost.project);
            }
            catch (ReflectiveOperationException e) {
              throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
            }
          });
        }
      });
      myHost.application.waitForPooledTasks(120_000);
    });
    myOut.println("project SDK: " + sdkName(ProjectRootManager.getInstance(myHost.project).getProjectSdk()));
    for (Module module : ModuleManager.getInstance(myHost.project).getModules()) {
      myOut.println("module " + module.getName() + " SDK: " + sdkName(ModuleRootManager.getInstance(module).getSdk()));
    }
    for (Sdk sdk : ProjectJdkTable.getInstance().getAllJdks()) {
      org.jdom.Element saved = new org.jdom.Element("additional");
      if (sdk.getSdkAdditionalData() != null) ((SdkType)sdk.getSdkType()).saveAdditionalData(sdk.getSdkAdditionalData(), saved);
      StringBuilder attributes = new StringBuilder();
      for (Object attribute : saved.getAttributes()) {
        attributes.append(' ').append(((org.jdom.Attribute)attribute).getName()).append('=').append(((org.jdom.Attribute)attribute).getValue());
      }
      myOut.println("SDK " + sdk.getName() + " (" + sdk.getSdkType().getName() + ") " + sdk.getHomePath() + attributes);
    }
    return 0;
  }

  private static String sdkName(Sdk sdk) {
    return sdk == null ? "none" : sdk.getName();
  }

  /** Puts the parts of a value's text together as plain text. */
  private static final class TextRenderer implements XValuePresentation.XValueTextRenderer {
    final StringBuilder myText = new StringBuilder();

    @Override public void renderValue(String value) { myText.append(value); }
    @Override public void renderStringValue(String value) { myText.append(value); }
    @Override public void renderNumericValue(String value) { myText.append(value); }
    @Override public void renderKeywordValue(String value) { myText.append(value); }
    @Override public void renderValue(String value, TextAttributesKey key) { myText.append(value); }
    @Override public void renderStringValue(String value, String specialChars, int maxLength) { myText.append(value); }
    @Override public void renderComment(String comment) { myText.append(comment); }
    @Override public void renderSpecialSymbol(String symbol) { myText.append(symbol); }
    @Override public void renderError(String error) { myText.append(error); }
  }

  /**
   * Runs a configuration with the Coverage executor, as `run` does, and prints each measured file's code lines
   * (1-based) that ran and that did not. A run starts from no data: the configuration's old data file goes first.
   */
  private int coverage(String[] args) throws Exception {
    ConfigurationType type = ConfigurationTypeUtil.findConfigurationType(args[0]);
    if (type != null) {
      RunConfigurationBase<?> configuration = (RunConfigurationBase<?>)RunManager.getInstance(myHost.project)
        .createConfiguration(args[0], type.getConfigurationFactories()[0]).getConfiguration();
      CoverageEnabledConfiguration settings = CoverageEnabledConfiguration.getOrCreate(configuration);
      if (settings != null && settings.getCoverageFilePath() != null) Files.deleteIfExists(Path.of(settings.getCoverageFilePath()));
    }
    CoverageDataManager coverage = CoverageDataManager.getInstance(myHost.project);
    coverage.chooseSuitesBundle(null);
    int exit = runConfiguration(args, CoverageExecutor.getInstance());
    if (coverage.getCurrentSuitesBundle() == null) {
      myOut.println("no coverage: the run was not measured");
      return 1;
    }
    CoverageSuite suite = coverage.getCurrentSuitesBundle().getSuites()[0];
    ProjectData data = suite.getCoverageData();
    if (data == null) {
      myOut.println("no coverage: no data in " + suite.getCoverageDataFileName());
      return 1;
    }
    for (ClassData file : data.getClasses().values()) {
      StringBuilder hit = new StringBuilder();
      StringBuilder notHit = new StringBuilder();
      for (Object line : file.getLines()) {
        if (line instanceof LineData lineData) {
          (lineData.getHits() > 0 ? hit : notHit).append(' ').append(lineData.getLineNumber());
        }
      }
      Path base = Path.of(myHost.project.getBasePath());
      Path path = Path.of(file.getName());
      myOut.println((path.startsWith(base) ? base.relativize(path) : path) + ": hit" + hit + "; not hit" + notHit);
    }
    return exit;
  }

  /**
   * Opens the IRB console as its action does, types each line into the console's input and runs it with the console's
   * execute action, then ends the input (irb stops at its end) and prints the console.
   */
  private int console(String[] lines) throws Exception {
    int actionResult = action(new String[]{"org.jetbrains.plugins.ruby.console.RunIRBConsoleAction"});
    var descriptors = RunContentManager.getInstance(myHost.project).getAllDescriptors();
    if (actionResult != 0 || descriptors.isEmpty()
        || !(descriptors.get(descriptors.size() - 1).getExecutionConsole() instanceof LanguageConsoleImpl console)) {
      myOut.println("no console was started");
      return 1;
    }
    var handler = descriptors.get(descriptors.size() - 1).getProcessHandler();
    AnAction execute = Arrays.stream(console.createConsoleActions()).filter(a -> a instanceof ConsoleExecuteAction).findFirst().orElseThrow();
    for (String line : lines) {
      WriteCommandAction.runWriteCommandAction(myHost.project, () -> console.getEditorDocument().setText(line));
      execute.actionPerformed(AnActionEvent.createFromDataContext("standin", execute.getTemplatePresentation().clone(),
                                                                  SimpleDataContext.getProjectContext(myHost.project)));
    }
    handler.getProcessInput().close();
    if (!handler.waitFor(60_000)) handler.destroyProcess();
    handler.waitFor(10_000);
    myOut.print(console.getText());
    myOut.println("exit code: " + handler.getExitCode());
    return 0;
  }
}
