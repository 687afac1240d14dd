// A plain stand-in for outside code: the foundation's bundle. A deployed framework folder keeps its
// resources in Resources/ and its localized ones in Resources/<Language>.lproj/; the bundle of a
// class finds its resources through the class's class loader.
package com.brimemex.foundation;

import java.io.File;
import java.net.URL;
import java.util.Arrays;

public class NSBundle {

    final File _resourceFolder;
    final ClassLoader _classLoader;

    NSBundle(File resourceFolder, ClassLoader classLoader) {
        _resourceFolder = resourceFolder;
        _classLoader = classLoader;
    }

    /** The bundle of a framework folder, or null when no folder is there. */
    public static NSBundle bundleWithPath(String path) {
        File folder = new File(path);
        return folder.isDirectory() ? new NSBundle(new File(folder, "Resources"), null) : null;
    }

    public static NSBundle bundleForClass(Class aClass) {
        return new NSBundle(null, aClass.getClassLoader());
    }

    /** The resource's path, the localized one first when a language is given; null when there is none. */
    public String resourcePathForLocalizedResourceNamed(String name, String language) {
        String[] candidates = (language == null) ? new String[] {name} : new String[] {language + ".lproj/" + name, name};
        for (String candidate : candidates) {
            if (_classLoader != null) {
                if (_classLoader.getResource(candidate) != null) return candidate;
            } else if (new File(_resourceFolder, candidate).exists()) {
                return new File(_resourceFolder, candidate).getPath();
            }
        }
        return null;
    }

    /** The paths of the resources (files or folders) with that extension, localized ones first. */
    public NSArray resourcePathsForLocalizedResources(String extension, String language) {
        NSMutableArray paths = new NSMutableArray();
        if (_resourceFolder != null) {
            File[] folders = (language == null) ? new File[] {_resourceFolder}
                : new File[] {new File(_resourceFolder, language + ".lproj"), _resourceFolder};
            for (File folder : folders) {
                File[] files = folder.listFiles((dir, name) -> name.endsWith("." + extension));
                if (files == null) continue;
                Arrays.sort(files);
                for (File file : files) paths.addObject(file.getPath());
            }
        }
        return paths;
    }

    public URL pathURLForResourcePath(String path) {
        if (path == null) return null;
        return (_classLoader != null) ? _classLoader.getResource(path) : NSPathUtilities._URLWithPath(path);
    }
}
