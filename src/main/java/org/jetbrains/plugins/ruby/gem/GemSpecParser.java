/*
 * Reads gem specification files into GemDataContext objects and caches each result under the spec
 * file's path. On a cache miss, or on every call for a project gemspec, the text first goes
 * through a Ruby PSI interpreter. The interpreter records assignments and dependency calls made
 * inside the Gem::Specification.new block, and the text is read as YAML only if that pass yields
 * no name. Afterwards, development dependencies are merged into or removed from the runtime set, a
 * version given as a constant path is looked up under the gem's lib folder, and a version not
 * matching VERSION_VERIFIER is dropped. A file listener evicts entries on delete or move, and each
 * parsed spec's directory is put under a file-system watch that dispose releases.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.psi.PsiElement;
import com.intellij.util.Alarm;
import com.intellij.util.ArrayUtilRt;
import com.intellij.util.containers.ContainerUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RWords;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtilCore;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.utils.NamingConventions;
import org.yaml.snakeyaml.error.YAMLException;

public class GemSpecParser implements Disposable {

	private static final Logger LOG = Logger.getInstance(GemSpecParser.class);

	static final String PARSER_VERSION = "16";

	@NonNls
	static final String NAME_ATTRIBUTE                    = "name";
	@NonNls
	static final String VERSION_ATTRIBUTE                 = "version";
	@NonNls
	static final String AUTHORS_ATTRIBUTE                 = "authors";
	@NonNls
	static final String EMAIL_ATTRIBUTE                   = "email";
	@NonNls
	static final String HOMEPAGE_ATTRIBUTE                = "homepage";
	@NonNls
	static final String SUMMARY_ATTRIBUTE                 = "summary";
	@NonNls
	static final String DESCRIPTION_ATTRIBUTE             = "description";
	@NonNls
	static final String DEPENDENCIES_ATTRIBUTE            = "add_dependency";
	@NonNls
	static final String RUNTIME_DEPENDENCIES_ATTRIBUTE    = "add_runtime_dependency";
	@NonNls
	static final String DEVELOPMENT_DEPENDENCIES_ATTRIBUTE = "add_development_dependency";
	@NonNls
	static final String REQUIRE_PATHS = "require_paths";

	@NonNls
	static final String GIT_ATTRIBUTE    = "git";
	@NonNls
	static final String REF_ATTRIBUTE    = "ref";
	@NonNls
	static final String DOT_FREEZE_SUFFIX = ".freeze";
	/**
	 * Includes the closing quote, so its length covers the quote plus .freeze and the helpers
	 * below can cut both in one step.
	 */
	@NonNls
	static final String FREEZE_SUFFIX = "\"" + DOT_FREEZE_SUFFIX;

	private final VirtualFileListener myVirtualFileListener;

	/**
	 * A failed read stores null under the path. containsKey is then still true, so that path is
	 * not parsed again until the listener evicts it or a project-spec request comes in.
	 */
	private final Map<String, GemDataContext> mySpecs = new HashMap<String, GemDataContext>();

	/**
	 * Keyed by the spec's parent directory path, so each directory is watched at most once; all
	 * entries are released in dispose.
	 */
	private final Map<String, LocalFileSystem.WatchRequest> myWatchRequests = new HashMap<String, LocalFileSystem.WatchRequest>();

	/**
	 * Runs watch registration on a pooled thread; it is bound to this parser, so it is disposed
	 * with it.
	 */
	private final Alarm myWatchRequestsRegistrar;

	@NotNull
	protected static String unfreezeQuoted(String valueText) {
		// Expects text accepted by isFrozenQuoted. It drops the leading quote and the trailing
		// quote plus .freeze, e.g. "lib".freeze (12 chars) gives substring(1, 4) = lib.
		return valueText.substring(1, valueText.length() - FREEZE_SUFFIX.length());
	}

	protected static boolean isFrozenQuoted(String valueText) {
		return valueText.startsWith("\"") && valueText.endsWith(FREEZE_SUFFIX);
	}

	@Nullable
	protected static String unfreeze(@Nullable String valueText) {
		// Drops only the last seven characters (.freeze) and keeps the closing quote, so
		// "lib".freeze becomes "lib" still quoted, ready for an unquoting step; null passes
		// through.
		return valueText == null ? null : valueText.substring(0, valueText.length() - FREEZE_SUFFIX.length() + 1);
	}

	public GemSpecParser() {
		// Evicting the entry makes the next getGemSpec for that path parse again; on a move it
		// happens before the move, while the old path is still the key.
		myVirtualFileListener = new VirtualFileListener() {
			@Override
			public void fileDeleted(@NotNull VirtualFileEvent event) {
				mySpecs.remove(event.getFile().getPath());
			}

			@Override
			public void beforeFileMovement(@NotNull VirtualFileMoveEvent event) {
				mySpecs.remove(event.getFile().getPath());
			}
		};

		final VirtualFileManager virtualFileManager = VirtualFileManager.getInstance();
		// Passing this as parent disposable unregisters the listener when the parser is disposed.
		virtualFileManager.addVirtualFileListener(myVirtualFileListener, this);

		myWatchRequestsRegistrar = new Alarm(Alarm.ThreadToUse.POOLED_THREAD, this);
	}

	public static GemSpecParser getInstance() {
		return ServiceManager.getService(GemSpecParser.class);
	}

	@Nullable
	public GemDataContext getGemSpec(@Nullable VirtualFile gemFile, @Nullable VirtualFile specFile) {
		return getGemSpec(gemFile, specFile, false);
	}

	@Nullable
	public GemDataContext getGemSpec(@Nullable VirtualFile gemFile,
                                     @Nullable VirtualFile specFile,
                                     boolean isProjectGemSpec) {
		// If either file is missing, null is returned and the cache is left untouched.
		if (specFile == null || gemFile == null) {
			return null;
		}

		final String path = specFile.getPath();
		// A project gemspec bypasses the cache and is parsed again each time with dev dependencies
		// included; its result overwrites the cached entry, so a later non-project call for the
		// same path gets that merged form.
		if (!mySpecs.containsKey(path) || isProjectGemSpec) {
			mySpecs.put(path, parseGemSpec(gemFile, specFile, isProjectGemSpec));
			registerWatchRootIfNeeded(specFile);
		}

		return mySpecs.get(path);
	}

	@Nullable
	private static GemDataContext parseGemSpec(@NotNull final VirtualFile gemFile, @NotNull final VirtualFile file, final boolean includeDevDependencies) {
		final Ref<GemDataContext> ref = new Ref<GemDataContext>();
		// VFS reads and PSI building happen inside a read action; the Ref carries the result out
		// of the lambda, and on IOException it stays empty, so null is returned.
		ApplicationManager.getApplication().runReadAction(() -> {
            try {
                String contents = VfsUtilCore.loadText(file);
                // Carriage returns are removed so CRLF text is parsed the same as LF text.
                contents = contents.replace("\r", "");
                GemDataContext result = new GemDataContext();
                // Set before parsing because the name handler in GemSpecCallable falls back to
                // SPEC_NAME when the name value is not a plain string literal.
                result.putData(GemsDataKeys.SPEC_NAME, file.getNameWithoutExtension());
                addGitSpecs(file, result);
                parseSpec(contents, result);

                @SuppressWarnings("unchecked") Set<GemDependency> dev = GemsDataKeys.DEVELOPMENT_DEPENDENCIES.getData(result);
                @SuppressWarnings("unchecked") Set<GemDependency> dep = GemsDataKeys.DEPENDENCIES.getData(result);
                // With includeDevDependencies, the dev dependencies are added to the runtime set,
                // or the dev set itself becomes it. Otherwise runtime entries equal to a dev entry
                // are removed. The dev set stays under its own key either way.
                if (dev != null) {
                    if (includeDevDependencies) {
                        if (dep != null) {
                            dep.addAll(dev);
                        } else {
                            result.putData(GemsDataKeys.DEPENDENCIES, dev);
                        }
                    } else if (dep != null) {
                        dep.removeAll(dev);
                    }

                }

                // Runs before the verifier so a constant path like Foo::VERSION is first replaced
                // by the literal it names; left as is, it would fail the pattern and be cleared.
                fixVersionConstant(gemFile, result);

                String version = GemsDataKeys.VERSION.getData(result);
                // The whole string must match: "1.2.3" and "2.0.0.rc1" pass, while ">= 1.0" or an
                // unresolved expression is replaced by null.
                if (version != null && !VERSION_VERIFIER.matcher(version).matches()) {
                    result.putData(GemsDataKeys.VERSION, null);
                }

                ref.set(result);
            } catch (IOException e) {
                LOG.warn("Failed to read description", e);
            }
        });
		return ref.get();
	}

	static void parseSpec(String contents, @NotNull GemDataContext result) {
		parseRubySpec(contents, result);
		// YAML is tried only when the Ruby pass left the name empty.
		if (isIncomplete(result)) {
			tryParseYamlSpec(contents, result);
		}
	}

	private static boolean isIncomplete(@NotNull GemDataContext result) {
		return StringUtil.isEmpty(GemsDataKeys.NAME.getData(result));
	}

	private static boolean tryParseYamlSpec(String contents, GemDataContext result) {
		Map map = null;
		try {
			InputStream in = new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
			try {
				map = RubyUtil.loadYaml(in);
				//noinspection ConstantConditions
				if (map == null) {
					return false;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			LOG.error(e);
			return false;
		} catch (YAMLException e) {
			LOG.debug(e);
			return false;
		} catch (RuntimeException e) {
			LOG.debug(e);
		}

		if (map != null) {
			Object name = map.get("name");
			result.putData(GemsDataKeys.NAME, name != null ? name.toString() : null);

			// The version is read from a nested mapping under version, whose own version key holds
			// the string.
			Map versionMap = (Map)map.get("version");
			Object version = versionMap.get("version");
			result.putData(GemsDataKeys.VERSION, version != null ? version.toString() : null);

			Object email = map.get("email");
			result.putData(GemsDataKeys.EMAIL, email != null ? email.toString() : null);

			Object homepage = map.get("homepage");
			result.putData(GemsDataKeys.HOMEPAGE, homepage != null ? homepage.toString() : null);

			Object summary = map.get("summary");
			result.putData(GemsDataKeys.SUMMARY, summary != null ? summary.toString() : null);

			Object authors = map.get("authors");
			if (authors instanceof List) {
				// List elements are joined with ", ": [A, B] gives "A, B", and an empty list gives
				// "".
				String authorsStr = (String)((List)authors).stream().map(obj -> obj.toString()).reduce((a, b) -> a + ", " + b).orElse("");
				result.putData(GemsDataKeys.AUTHORS, authorsStr);
			} else if (authors != null) {
				result.putData(GemsDataKeys.AUTHORS, authors.toString());
			}

			Object require_paths = map.get("require_paths");
			if (require_paths instanceof List) {
				List<String> paths = ContainerUtil.map((List)require_paths, obj -> obj.toString());
				result.putData(GemsDataKeys.REQUIRE_PATHS, paths);
			} else if (require_paths != null) {
				// A scalar is wrapped in a one-element list, so REQUIRE_PATHS holds a list in both
				// branches.
				result.putData(GemsDataKeys.REQUIRE_PATHS, Collections.singletonList(require_paths.toString()));
			}

			// Both dependencies and runtime_dependencies go into the runtime set; parseGemSpec
			// separates dev entries later.
			addDependenciesFromYamlSpec(result, map.get("dependencies"), false);
			addDependenciesFromYamlSpec(result, map.get("runtime_dependencies"), false);
			addDependenciesFromYamlSpec(result, map.get("development_dependencies"), true);
		}
		return true;
	}

	private static void addDependenciesFromYamlSpec(GemDataContext result, Object dependencies, boolean isDevelopment) {
		// Expects a map from gem name to requirements; any other value type adds nothing.
		if (dependencies instanceof Map) {
			Set<GemDependency> deps = getDependencySet(result, isDevelopment);
			Map<?, ?> depMap = (Map)dependencies;
			for (Map.Entry<?, ?> keyValue : depMap.entrySet()) {
				String depName = keyValue.getKey().toString();
				Object depValue = keyValue.getValue();
				List<String> depList;
				if (depValue instanceof String) {
                    // A comma-separated string is split and trimmed: ">= 1.0, < 2" gives [">=
                    // 1.0", "< 2"].
                    depList = ContainerUtil.map(
                        ((String)depValue).split(","),
                        part -> part.trim()
                    );
				} else if (depValue instanceof List) {
					depList = ContainerUtil.map((List)depValue, obj -> obj.toString().trim());
				} else {
					// break ends the whole loop, so entries after the first one with another value
					// type are not added either.
					break;
				}
				deps.add(GemDependency.create(depName, ArrayUtilRt.toStringArray(depList)));
			}
		}
	}

	private static Set<GemDependency> getDependencySet(GemDataContext result, boolean isDevelopment) {
		// Lazily creates the set and stores it in the context, so later calls append to the same
		// LinkedHashSet, which keeps declaration order and drops elements equal to one already
		// present.
		Set<GemDependency> deps = isDevelopment ? GemsDataKeys.DEVELOPMENT_DEPENDENCIES.getData(result) : GemsDataKeys.DEPENDENCIES.getData(result);
		if (deps == null) {
			deps = new LinkedHashSet<GemDependency>();
			result.putData(isDevelopment ? GemsDataKeys.DEVELOPMENT_DEPENDENCIES : GemsDataKeys.DEPENDENCIES, deps);
		}
		return deps;
	}

	static void parseRubySpec(String contents, GemDataContext result) {
		// The file is built in the default project, so parsing does not depend on any open
		// project; if no file is created, nothing is stored.
		RFile rFile = RubyElementFactory.createRubyFile(ProjectManager.getInstance().getDefaultProject(), contents);
		if (rFile == null) {
			return;
		}

		RubyPsiInterpreter interpreter = new RubyPsiInterpreter(true);
		GemSpecCallable self = new GemSpecCallable(result);
		// Only calls resolved as Gem::Specification.new are handled. Their block is interpreted
		// with the GemSpecCallable as receiver, so calls like s.name = "x" inside it reach
		// processCall.
		interpreter.registerCallable(new PsiCallable() {
			@Override
			public void processCall(RCallArguments arguments) {
				arguments.interpretBlock(self);
			}
		}, "Gem::Specification.new");
		interpreter.interpret(rFile, null);
	}

	private static void fixVersionConstant(VirtualFile file, GemDataContext data) {
		String version = GemsDataKeys.VERSION.getData(data);
		if (version == null) {
			return;
		}

		if (version.contains(RNameUtilCore.SYMBOL_DELIMITER)) {
			// Resolving a constant path needs the gem's lib directory; without it the version is
			// cleared.
			VirtualFile lib = file.findChild("lib");
			if (lib == null) {
				data.putData(GemsDataKeys.VERSION, null);
				return;
			}

			// For "MyGem::VERSION", constantName is VERSION, since index + 2 skips the delimiter.
			// The underscore form of the whole path is looked up under lib first, then that of the
			// part before the last delimiter, MyGem.
			int index = version.lastIndexOf(RNameUtilCore.SYMBOL_DELIMITER);
			String path = NamingConventions.toUnderscoreCase(version, false) + ".rb";
			String constantName = version.substring(index + 2);
			VirtualFile versionFile = lib.findFileByRelativePath(path);
			if (versionFile == null) {
				path = NamingConventions.toUnderscoreCase(version.substring(0, index), false) + ".rb";
				versionFile = lib.findFileByRelativePath(path);
			}
			if (versionFile == null) {
				data.putData(GemsDataKeys.VERSION, null);
				return;
			}

			try {
				String contents = VfsUtilCore.loadText(versionFile);
				// MULTILINE lets ^ and $ match a line such as  VERSION = '1.2.3' anywhere in the
				// file. The greedy group runs to the last quote on the line, so VERSION =
				// "1.2.3".freeze also yields 1.2.3. Quoting the name makes its characters literal,
				// and the first match wins.
				Pattern pattern = Pattern.compile("^\\s*" + Pattern.quote(constantName) + "\\s*=\\s*['\"](.*)['\"].*$", Pattern.MULTILINE);
				Matcher matcher = pattern.matcher(contents);
				if (matcher.find() && matcher.groupCount() > 0) {
					data.putData(GemsDataKeys.VERSION, TextUtil.removeQuoting(matcher.group(1)));
				} else {
					data.putData(GemsDataKeys.VERSION, null);
				}
			} catch (IOException e) {
				data.putData(GemsDataKeys.VERSION, null);
				LOG.warn("Failed to read version file", e);
			}
		}
	}

	private static void addGitSpecs(VirtualFile file, GemDataContext result) {
		VirtualFile parent;
		// Walks up to the nearest ancestor that contains a .git child; that directory's name
		// supplies the ref.
		for (parent = file.getParent(); parent != null; parent = parent.getParent()) {
			if (parent.findChild(".git") != null) {
				break;
			}
		}
		if (parent == null) {
			return;
		}

		String name = parent.getName();
		// Directory "mygem-1a2b3c4d5e6f" gives ref 1a2b3c4d5e6f; "mygem-1.2.0" is rejected because
		// "1.2.0" has dots, and a name with no hyphen returns at once.
		int right = name.lastIndexOf('-');
		if (right == -1) {
			return;
		}
		String ref = name.substring(right + 1);
		if (!looksLikeRealHash(ref)) {
			return;
		}

		result.putData(GemsDataKeys.GIT, true);
		result.putData(GemsDataKeys.REF, ref);
	}

	private static boolean looksLikeRealHash(@Nullable String ref) {
		// Needs at least six characters, all hex digits: "abc123" passes, "abc12" and "v1234567"
		// fail.
		if (ref == null || ref.length() < 6) {
			return false;
		}
		for (int i = ref.length() - 1; i >= 0; i--) {
			if (!StringUtil.isHexDigit(ref.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	@NonNls
	private static final Pattern VERSION_VERIFIER = Pattern.compile("([0-9]+(\\.[0-9A-z]+)*)");

	private static class GemSpecCallable implements PsiCallable {
		private final GemDataContext mySpec;

		GemSpecCallable(GemDataContext spec) {
			mySpec = spec;
		}

		@Override
		public void processCall(RCallArguments args) {
			// A call is treated as an attribute only when its element is the left side of an
			// assignment. Calls without one count only if they are dependency commands; others are
			// ignored.
			RAssignmentExpression assign = RAssignmentExpressionNavigator.getAssignmentByLeftPart(args.getCallElement());
			String command = args.getCommand();
			RPsiElement value = assign != null ? assign.getValue() : null;
			if (value == null) {
				if (isDependencyCommand(command)) {
					parseDependencies(args);
				}
				return;
			}

			String valueText = value.getText();
			if (Comparing.strEqual(NAME_ATTRIBUTE, command)) {
				String name;
				if (value instanceof RStringLiteral) {
					// A literal is just unquoted. Otherwise the name comes from SPEC_NAME:
					// "rake-13.0.6" has suffix 13.0.6, which matches the version pattern, so the
					// name becomes rake. A non-version suffix with a frozen quoted value uses the
					// value text, and a SPEC_NAME without a hyphen past index 0 is kept as is.
					name = TextUtil.removeQuoting(valueText);
				}
				else {
					name = GemsDataKeys.SPEC_NAME.getData(mySpec);
					if (name != null) {
						int delimiterPos = name.lastIndexOf('-');
						if (delimiterPos > 0) {
							String suffix = name.substring(delimiterPos + 1);
							if (suffix.matches(VERSION_VERIFIER.pattern())) {
								name = name.substring(0, delimiterPos);
							}
							else if (isFrozenQuoted(valueText)) {
								name = unfreezeQuoted(valueText);
							}
						}
					}
				}
				mySpec.putData(GemsDataKeys.NAME, name);
			}
			else if (Comparing.strEqual(VERSION_ATTRIBUTE, command)) {
				mySpec.putData(GemsDataKeys.VERSION, TextUtil.removeQuoting(value.getText()));
			}
			else if (Comparing.strEqual(EMAIL_ATTRIBUTE, command)) {
				// email may also be given as an array
				if (value instanceof RArray) {
					mySpec.putData(GemsDataKeys.EMAIL, TextUtil.arrayToString((RArray)value));
				}
				else {
					mySpec.putData(GemsDataKeys.EMAIL, TextUtil.removeQuoting(value.getText()));
				}
			}
			else if (Comparing.strEqual(HOMEPAGE_ATTRIBUTE, command)) {
				String text = value.getText();
				text = isFrozenQuoted(text)
					   ? unfreezeQuoted(text)
					   : TextUtil.removeQuoting(text);
				mySpec.putData(GemsDataKeys.HOMEPAGE, text);
			}
			else if (Comparing.strEqual(SUMMARY_ATTRIBUTE, command)) {
				mySpec.putData(GemsDataKeys.SUMMARY, TextUtil.removeQuoting(value.getText()));
			}
			else if (Comparing.strEqual(AUTHORS_ATTRIBUTE, command) && value instanceof RArray) {
				mySpec.putData(GemsDataKeys.AUTHORS, TextUtil.arrayToString((RArray)value));
			}
			else if (Comparing.strEqual(REQUIRE_PATHS, command)) {
				if (value instanceof RArray) {
					mySpec.putData(GemsDataKeys.REQUIRE_PATHS, parseArrayOfStrings((RArray)value));
				}
				else if (value instanceof RWords) {
					ArrayList<String> result = new ArrayList<String>();
					TextUtil.flattern(value, result);
					mySpec.putData(GemsDataKeys.REQUIRE_PATHS, result);
				}
				else {
					// Any other value form falls back to the single path lib.
					mySpec.putData(GemsDataKeys.REQUIRE_PATHS, Collections.singletonList("lib"));
				}
			}
		}

		private void parseDependencies(RCallArguments args) {
			// add_dependency and add_runtime_dependency both fill the runtime set; only
			// add_development_dependency fills the development set.
			boolean isDevelopment = DEVELOPMENT_DEPENDENCIES_ATTRIBUTE.equals(args.getCommand());
			Set<GemDependency> deps = getDependencySet(mySpec, isDevelopment);

			List<RPsiElement> arguments = args.getArguments();
			if (arguments.size() > 0) {
				String text = arguments.get(0).getText();
				if (text != null) {
					// Every .freeze is stripped from the name argument before unquoting, so
					// "rack".freeze yields rack.
					text = text.replace(DOT_FREEZE_SUFFIX, "");
				}
				createDependencies(TextUtil.removeQuoting(text), arguments, deps);
			}
		}

		private static void createDependencies(String name, List<RPsiElement> arguments,
											   Set<GemDependency> result) {
			List<String> deps = new ArrayList<String>();
			// Name plus exactly one array, e.g. "rack", [">= 1.0", "< 3"], takes the requirements
			// from the array's expression list; an array without such a list child gives an
			// unconstrained dependency.
			if (arguments.size() == 2 && arguments.get(1) instanceof RArray) {
				RArray array = (RArray)arguments.get(1);
				PsiElement[] elements = array.getChildren();
				if (elements.length == 0 || !(elements[0] instanceof RListOfExpressions)) {
					result.add(GemDependency.any(name));
					return;
				}
				RListOfExpressions expressions = (RListOfExpressions)elements[0];
				for (RPsiElement argument : expressions.getElements()) {
					deps.add(TextUtil.removeQuoting(argument.getText()));
				}
			}
			else {
				int size = arguments.size();
				// Otherwise each string literal after the name is a requirement and other
				// arguments are skipped: "rack", ">= 1.0", "< 3" gives two requirements.
				for (int i = 1; i < size; i++) {
					RPsiElement argument = arguments.get(i);
					if (argument instanceof RStringLiteral) {
						deps.add(TextUtil.removeQuoting(argument.getText()));
					}
				}
			}
			// No collected requirement means any version of the named gem.
			GemDependency dependency = deps.size() == 0
									   ? GemDependency.any(name)
									   : GemDependency.create(name, deps.toArray(new String[deps.size()]));
			if (dependency != null) {
				result.add(dependency);
			}
		}

		private static boolean isDependencyCommand(String command) {
			return Comparing.strEqual(command, DEPENDENCIES_ATTRIBUTE) ||
				Comparing.strEqual(command, RUNTIME_DEPENDENCIES_ATTRIBUTE) ||
				Comparing.strEqual(command, DEVELOPMENT_DEPENDENCIES_ATTRIBUTE);
		}
	}

	@NotNull
	private static List<String> parseArrayOfStrings(@NotNull RArray array) {
		// Each element first loses a frozen quote form and is then unquoted: ["lib".freeze, "ext"]
		// gives [lib, ext].
		return StreamEx.of(array.getElements())
				.map(it -> isFrozenQuoted(it.getText()) ? unfreezeQuoted(it.getText()) : it.getText())
				.map(it -> TextUtil.removeQuoting(it))
				.toList();
	}

	private void registerWatchRootIfNeeded(final VirtualFile file) {
		// No watches are registered in unit test mode.
		if (ApplicationManager.getApplication().isUnitTestMode()) {
			return;
		}
		// Registration runs later on the Alarm's pooled thread inside a read action, so getGemSpec
		// does not wait for it.
		myWatchRequestsRegistrar.addRequest(() -> ApplicationManager.getApplication().runReadAction(new Runnable() {
            @Override
            public void run() {
                final VirtualFile parent = file.getParent();
                final String parentPath = parent != null ? parent.getPath() : null;
                if (parentPath != null && !myWatchRequests.containsKey(parentPath)) {
                    // Watches the parent directory recursively, at most once per directory. A null
                    // request is not recorded, so a later call for the same directory tries again.
                    LocalFileSystem.WatchRequest request = LocalFileSystem.getInstance().addRootToWatch(VfsUtilCore.urlToPath(parentPath), true);
                    if (request != null) {
                        myWatchRequests.put(parentPath, request);
                    }
                }
            }
        }), -1);
	}

	@Override
	public void dispose() {
		// Releases every root recorded in myWatchRequests; the listener and the Alarm go away
		// through their parent disposable.
		LocalFileSystem.getInstance().removeWatchedRoots(myWatchRequests.values());
	}
}
