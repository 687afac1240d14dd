package com.brimemex._eoproject.parser;

import com.brimemex._eoproject._EOProjectExtensions;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSSet;

/**
 * A parsed Java class: its full name and the imports of its file, with which it resolves the type
 * names that its source uses.
 */
public class JavaClass {

    /**
     * void is included so a void return type stays as it is.
     */
    static final NSSet PrimitiveNames = new NSSet(NSArray.componentsSeparatedByString("boolean,byte,char,short,int,long,float,double,void", ","));

    String _fullClassname;
    /** Single-type imports ("a.b.C") and on-demand ones ("a.b.*"). */
    NSArray _imports;
    JavaPackage _rootPackage;

    public JavaClass(String fullClassname, NSArray imports, JavaPackage rootPackage) {
        super();
        _fullClassname = fullClassname;
        _imports = imports;
        _rootPackage = rootPackage;
    }

    public String fullClassname() {
        return _fullClassname;
    }

    /**
     * A primitive or a dotted name stays as it is. Otherwise the first match wins: a single-type
     * import that ends in the name, a class of that name in this class's package, a class of that
     * name in the package of an on-demand import, as the root package knows it, and last any class
     * that the root package knows by that simple name. An unknown name comes back as it is, so
     * "String" stays "String".
     */
    public String resolvedNameOfClass(String name) {
        // Any dotted name counts as full, so "Map.Entry" is left unresolved.
        if (PrimitiveNames.containsObject(name) || name.indexOf('.') >= 0)
            return name;

        for (int i = 0; i < _imports.count(); i++) {
            String anImport = (String)_imports.objectAtIndex(i);
            // Only a whole last segment matches: "a.Movie" matches Movie, "a.BigMovie" does not.
            if (anImport.endsWith("." + name))
                return anImport;
        }

        String packageName = _EOProjectExtensions.stringByDeletingLastJavaComponent(_fullClassname);
        // A class in the default package looks for the bare name.
        String ownName = (packageName == null) ? name : packageName + "." + name;
        if (_isKnownClass(ownName))
            return ownName;

        for (int i = 0; i < _imports.count(); i++) {
            String anImport = (String)_imports.objectAtIndex(i);
            if (anImport.endsWith(".*")) {
                // "a.b.*" becomes "a.b.Movie": the "*" is cut and the dot kept.
                String candidate = anImport.substring(0, anImport.length() - 1) + name;
                if (_isKnownClass(candidate))
                    return candidate;
            }
        }
        // Any class with that simple name; with several, the first one enumerated wins.
        JavaClass found = _rootPackage.findClassWithName(name);
        return (found != null) ? found.fullClassname() : name;
    }

    boolean _isKnownClass(String fullName) {
        JavaClass found = _rootPackage.findClassWithName(fullName);
        // The full name must match exactly, because findClassWithName falls back to simple names.
        return found != null && found.fullClassname().equals(fullName);
    }
}
