// Stand-in for the Copyright plug-in: com.maddyhome.idea.copyright.CopyrightProfile.
package com.maddyhome.idea.copyright;

public class CopyrightProfile {
}
