// Stand-in host: the launcher's remote-sdk command, which adds a remote Ruby SDK as a person does in the SDK dialog.
package standin;

import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.remotesdk.ui.CreateRemoteSdkDialog;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * remote-sdk KIND TARGET INTERPRETER [COMMAND...]: adds a remote Ruby SDK as a person does with "New remote..." on the Ruby
 * SDK page: the plug-in's remote interpreter manager opens its dialog, in which the kind of connection is chosen (ssh, wsl,
 * docker or docker-compose), its fields are filled in from TARGET ([USER@]HOST[:PORT], the distribution, the image, or
 * COMPOSE-FILE:SERVICE with the file relative to the project folder) with the interpreter's path, and OK is pressed. The
 * SDK that it makes is added to the SDK table and set up as the page sets up the SDK it selects; once the background task
 * that copies its gems here has ended, it is made the project's SDK, with its gems loaded.
 * The command that follows, if any (sdks, run...), is carried out in the same start of the host: the stand-in host keeps
 * its SDKs in memory, as it keeps the one that it finds on the PATH at each start.
 */
final class RemoteSdkCommand {
  private RemoteSdkCommand() {
  }

  static int run(Host host, PrintStream out, Commands commands, String[] args) throws Exception {
    if (args.length < 3) {
      out.println("usage: remote-sdk ssh|wsl|docker|docker-compose TARGET INTERPRETER [COMMAND...]");
      return 2;
    }
    Project project = host.project;
    String target = args[1];
    int colon = target.lastIndexOf(':');
    if (args[0].equals("docker-compose") && colon > 0) {  // the file chooser gives the compose file's absolute path
      target = Path.of(project.getBasePath()).resolve(target.substring(0, colon)).normalize() + target.substring(colon);
    }
    Class<?> managerClass = Host.load("org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager");
    Object manager = managerClass.getMethod("getInstance").invoke(null);
    CreateRemoteSdkDialog.enterIntoNextDialog(args[0], target, args[2]);
    Sdk sdk;
    try {
      sdk = (Sdk)managerClass.getMethod("addRemoteSdk", Project.class, Collection.class, SdkType[].class)
        .invoke(manager, project, List.of(ProjectJdkTable.getInstance().getAllJdks()), SdkType.getAllTypes());
    }
    catch (InvocationTargetException e) {
      throw e.getCause() instanceof Exception cause ? cause : e;
    }
    if (sdk == null) {
      out.println("no remote SDK was added");
      return 1;
    }
    SdkConfigurationUtil.addSdk(sdk);
    ((SdkType)sdk.getSdkType()).setupSdkPaths(sdk);
    out.println("added remote SDK " + sdk.getName() + " (" + sdk.getSdkType().getName() + ") " + sdk.getHomePath());
    // as a person waits for the background task that copies the SDK's gems here, which ends with a refresh of its gems
    Key<?> copying = (Key<?>)managerClass.getField("RUBY_REMOTE_SDK_TRANSFER_STATE_KEY").get(null);
    for (long end = System.currentTimeMillis() + 600_000; !Boolean.FALSE.equals(sdk.getUserData(copying)) && System.currentTimeMillis() < end; ) {
      Thread.sleep(100);
    }
    host.application.waitForPooledTasks(120_000);
    SdkConfigurationUtil.setDirectoryProjectSdk(project, sdk);
    host.application.waitForPooledTasks(120_000);  // what the plug-in does in the background for the new project SDK
    // and the project SDK's gems are loaded, as the plug-in's SDK configurator does for the SDK it sets
    Class<?> gemManager = Host.load("org.jetbrains.plugins.ruby.gem.GemManager");
    gemManager.getMethod("refresh", Sdk.class).invoke(gemManager.getMethod("getInstance").invoke(null), sdk);
    return args.length > 3 ? commands.run(Arrays.copyOfRange(args, 3, args.length)) : 0;
  }
}
