// A plain stand-in for the builder's project (the builder is the host that loads this library and
// is not rebuilt here): a project folder and the paths of its frameworks.
package com.brimemex._ideservices;

import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSMutableArray;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BiPredicate;
import java.util.stream.Stream;

public class _WOProject {

    final String _path;
    final NSMutableArray _frameworkBundlePaths = new NSMutableArray();

    public _WOProject(String path, String... frameworkBundlePaths) {
        _path = path;
        for (String frameworkPath : frameworkBundlePaths) _frameworkBundlePaths.addObject(frameworkPath);
    }

    NSArray _pathsUnderProject(BiPredicate<Path, java.nio.file.attribute.BasicFileAttributes> matcher) {
        NSMutableArray paths = new NSMutableArray();
        try (Stream<Path> found = Files.find(Paths.get(_path), Integer.MAX_VALUE, matcher)) {
            found.map(Path::toString).sorted().forEach(paths::addObject);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return paths;
    }

    /** Every .java file under the project folder. */
    public NSArray interfaceFilePaths() {
        return _pathsUnderProject((path, attributes) -> attributes.isRegularFile() && path.toString().endsWith(".java"));
    }

    /** Every .eomodeld folder under the project folder. */
    public NSArray modelFilePaths() {
        return _pathsUnderProject((path, attributes) -> attributes.isDirectory() && path.toString().endsWith(".eomodeld"));
    }

    /** The builder's own view of the project; here the project itself. */
    public _WOProject ideProject() {
        return this;
    }

    public NSArray frameworkBundlePaths() {
        return new NSArray(_frameworkBundlePaths);
    }
}
