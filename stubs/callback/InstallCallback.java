// Stand-in for AndroidX ProfileInstaller's DiagnosticsCallback: the same role as app.runtime.ResultListener,
// so it is one.
package callback;

import app.runtime.ResultListener;

public interface InstallCallback extends ResultListener {
}
