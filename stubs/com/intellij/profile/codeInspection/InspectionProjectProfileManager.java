// Stand-in for the host platform's com.intellij.profile.codeInspection.InspectionProjectProfileManager.
package com.intellij.profile.codeInspection;

import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.openapi.project.Project;

/** The inspection profile that a project uses. */
public class InspectionProjectProfileManager {
  private final InspectionProfileImpl myProfile;

  private InspectionProjectProfileManager(InspectionProfileImpl profile) {
    myProfile = profile;
  }

  /**
   * A new profile on each call with the project ignored, unlike the platform, which returns the
   * project's service.
   */
  public static InspectionProjectProfileManager getInstance(Project project) {
    return new InspectionProjectProfileManager(new InspectionProfileImpl());
  }

  public InspectionProfileImpl getCurrentProfile() {
    return myProfile;
  }
}
