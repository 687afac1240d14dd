// A plain stand-in for the app server's bundle of a framework in project form: its project is the
// folder, with no frameworks of its own.
package com.brimemex.appserver._private;

import com.brimemex._ideservices._WOProject;

public class WOProjectBundle extends WODeployedBundle {

    final _WOProject _woProject;

    WOProjectBundle(String path) {
        _woProject = new _WOProject(path);
    }

    public _WOProject _woProject() {
        return _woProject;
    }
}
