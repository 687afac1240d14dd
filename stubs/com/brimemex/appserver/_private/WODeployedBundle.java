// A plain stand-in for the app server's bundle of a framework: a deployed Name.framework folder,
// or (as a WOProjectBundle) a framework still in project form.
package com.brimemex.appserver._private;

import java.io.File;

public class WODeployedBundle {

    WODeployedBundle() {
    }

    /** Null when no folder is there. */
    public static WODeployedBundle bundleWithPath(String path) {
        if (path == null || !new File(path).isDirectory()) return null;
        return path.replaceAll("/+$", "").endsWith(".framework") ? new WODeployedBundle() : new WOProjectBundle(path);
    }
}
