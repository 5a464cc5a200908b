/*
 * Mutable settings that the Rails project wizard collects on top of the Ruby project settings:
 * application root path, database, Rails version and template, engine and API flags, and
 * JavaScript library. Most members are plain getters and setters. setSdk also fills in a Rails
 * version from the gems installed in the chosen SDK when none was set. Instances come from
 * createDefaultConf.
 */
package org.jetbrains.plugins.ruby.rails.facet.ui.wizard;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.wizard.RubyProjectSettings;

public class RailsWizardSettingsHolder extends RubyProjectSettings {
	/**
	 * Nullable relative path of the application root, stored as given with no conversion.
	 */
	private String myRailsApplicatlionRootRelativePath;
	private String myDbNameToPreconfigure;

	private String myRailsVersion;
	private String myRailsTemplate;

	private boolean myToSkipTestUnitFiles;

	private boolean myGenerateEngine;
	private boolean myGenerateApi;
	/**
	 * Stays DEFAULT until the wizard sets another library.
	 */
	private RailsJavaScriptLibrary myJavaScriptLibrary = RailsJavaScriptLibrary.DEFAULT;

	private String myMinRailsVersion;
	private String myMinRubyVersion;

	private String myRailsTemplateAppName;

	/**
	 * Protected, so outside code gets instances through createDefaultConf or a subclass.
	 */
	protected RailsWizardSettingsHolder() {
	}

	public boolean shouldSkipTestUnitFiles() {
		return myToSkipTestUnitFiles;
	}

	public void setSkipTestUnitFiles(boolean toSkip) {
		myToSkipTestUnitFiles = toSkip;
	}

	public void setJavaScriptLibrary(RailsJavaScriptLibrary library) {
		myJavaScriptLibrary = library;
	}

	public RailsJavaScriptLibrary getJavaScriptLibrary() {
		return myJavaScriptLibrary;
	}

	public boolean isGenerateEngine() {
		return myGenerateEngine;
	}

	public void setGenerateEngine(boolean generateEngine) {
		myGenerateEngine = generateEngine;
	}

	public boolean isGenerateApi() {
		return myGenerateApi;
	}

	public void setGenerateApi(boolean generateApi) {
		this.myGenerateApi = generateApi;
	}

	public String getMinRailsVersion() {
		return myMinRailsVersion;
	}

	public void setMinRailsVersion(String minRailsVersion) {
		myMinRailsVersion = minRailsVersion;
	}

	public String getMinRubyVersion() {
		return myMinRubyVersion;
	}

	public void setMinRubyVersion(String minRubyVersion) {
		myMinRubyVersion = minRubyVersion;
	}

	public static RailsWizardSettingsHolder createDefaultConf() {
		return new RailsWizardSettingsHolder();
	}

	@Nullable
	public String getDBNameToPreconfigure() {
		return myDbNameToPreconfigure;
	}

	public void setDBNameToPreconfigure(@Nullable final String dbName) {
		myDbNameToPreconfigure = dbName;
	}

	public String getRailsVersion() {
		return myRailsVersion;
	}

	public void setRailsVersion(@Nullable String version) {
		myRailsVersion = version;
	}

	public String getRailsTemplate() {
		return myRailsTemplate;
	}

	public void setRailsTemplate(@Nullable String template) {
		myRailsTemplate = template;
	}

	@Nullable
	public String getRailsApplicationHomeDirRelativePath() {
		return myRailsApplicatlionRootRelativePath;
	}

	public void setRailsApplicationHomeDirRelativePath(@Nullable String relativePath) {
		myRailsApplicatlionRootRelativePath = relativePath;
	}

	/**
	 * Guesses only when an SDK is given and no version was set, so an explicit choice is never
	 * overwritten. Among the installed rails gems it keeps the highest version that
	 * RailsUtil.shouldWarnRailsVersion does not flag. For example, installed 4.2.0 and 5.1.4 with
	 * neither flagged gives 5.1.4. If every gem is flagged or none is installed, the version is
	 * set to null. The superclass update runs in every case, after the guess.
	 */
	@Override
	public void setSdk(@Nullable Sdk sdk) {
		if (sdk != null && myRailsVersion == null) { // guess appropriate version
			List<GemInfo> railsGems = GemManager.getInstance().getAllGems(sdk, "rails");

			String currentRailsVersion = null;
			for (GemInfo railsGem : railsGems) {
				String version = railsGem.getVersion();
				if (!RailsUtil.shouldWarnRailsVersion(version) &&
					(VersionComparatorUtil.compare(version, currentRailsVersion) > 0)) {
					currentRailsVersion = version;
				}
			}
			myRailsVersion = currentRailsVersion;
		}
		super.setSdk(sdk);
	}

	public String getRailsTemplateAppName() {
		return myRailsTemplateAppName;
	}

	/**
	 * Declared not-null, unlike the other setters, though the field stays null until this is
	 * called.
	 */
	public void setRailsTemplateAppName(@NotNull String railsTemplateAppName) {
		this.myRailsTemplateAppName = railsTemplateAppName;
	}

	public enum Generate {NEW, NOT}

	/**
	 * Library choices for the generator. Each value carries the text that toString returns, which
	 * is what Swing combo boxes and lists show by default.
	 */
	public enum RailsJavaScriptLibrary {
		DEFAULT("default"),
		SKIP("skip"),
		JQUERY("jQuery"),
        REACT("React"),
        ANGULAR("Angular"),
        VUE("Vue"),
		PROTOTYPE("Prototype"),
		ELM("Elm"),
		STIMULUS("Stimulus");

		private final String presentationText;

		RailsJavaScriptLibrary(String presentationText){
			this.presentationText = presentationText;
		}

		@Override
		public String toString() {
			return presentationText;
		}
	}
}
