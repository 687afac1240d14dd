// A small replacement for outside code: the foundation's path helpers, over '/'-separated paths
// and file URLs.
package com.brimemex.foundation;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class NSPathUtilities {

    static String _withoutTrailingSlash(String path) {
        while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        return path;
    }

    public static String stringByAppendingPathComponent(String path, String component) {
        if (path == null || path.length() == 0) return component;
        path = _withoutTrailingSlash(path);
        return path.endsWith("/") ? path + component : path + "/" + component;
    }

    public static String stringByAppendingPathExtension(String path, String extension) {
        return _withoutTrailingSlash(path) + "." + extension;
    }

    /** "a/b/c" gives "a/b", "/a" gives "/" and "a" gives "". */
    public static String stringByDeletingLastPathComponent(String path) {
        path = _withoutTrailingSlash(path);
        int index = path.lastIndexOf('/');
        if (index < 0) return "";
        return index == 0 ? "/" : path.substring(0, index);
    }

    public static String lastPathComponent(String path) {
        path = _withoutTrailingSlash(path);
        return path.equals("/") ? path : path.substring(path.lastIndexOf('/') + 1);
    }

    /** The file URL of a path, or null for a null path. */
    public static URL _URLWithPath(String path) {
        if (path == null) return null;
        try {
            return new File(path).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(path, e);
        }
    }

    /** The modification time of the file at a file URL, 0 when there is none. */
    public static long _lastModifiedForPathURL(URL url) {
        try {
            return new File(url.toURI()).lastModified();
        } catch (URISyntaxException | IllegalArgumentException e) {
            return 0L;
        }
    }
}
