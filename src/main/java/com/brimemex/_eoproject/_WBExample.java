/*
 * Waits for a new _WBInterfaceContext over the project and its frameworks to post its did-update
 * notification, then prints the context's class names and the Java description of each interface
 * in the project's interface files. Each later query line is resolved to an interface, and its
 * dotted key path is walked with descriptorForKeyPath.
 */
package com.brimemex._eoproject;

import com.brimemex._eoproject.parser.JavaClass;
import com.brimemex._ideservices._WOProject;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSNotificationCenter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Does the builder's part: builds the type model of a project, waits until it is parsed, prints
 * the class names and the descriptions of the project's own interfaces, then answers each line
 * "ClassName key.path" of standard input. Arguments: the project folder, then its framework paths.
 */
public class _WBExample {

    static final String Usage = "usage: a line \"ClassName key.path\", such as \"Main movie.title\"";

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: _WBExample projectFolder [frameworkPath ...]");
            System.exit(2);
        }
        // With only the folder given, copyOfRange(args, 1, 1) yields an empty array, so the
        // project has no frameworks.
        _WOProject project = new _WOProject(args[0], Arrays.copyOfRange(args, 1, args.length));
        LinkedBlockingQueue<Object> updatedContexts = new LinkedBlockingQueue<>();
        // The queue is itself the observer object, so removeObserver can take it off later; it is
        // registered before the context is built so that no notification the building leads to is
        // missed.
        NSNotificationCenter.defaultCenter().addObserver(updatedContexts, _WBInterfaceContext.WBInterfaceContextDidUpdateNotification,
            null, (context, userInfo) -> updatedContexts.add(context));
        _WBInterfaceContext context = new _WBInterfaceContext(project);
        Object updated;
        // Each poll waits up to 60 seconds; a notification about another context is skipped and
        // starts a new wait, and null means a poll timed out.
        do {
            updated = updatedContexts.poll(60, TimeUnit.SECONDS);
        } while (updated != null && updated != context);
        NSNotificationCenter.defaultCenter().removeObserver(updatedContexts);
        if (updated == null) {
            System.err.println("The project was not parsed within a minute.");
            System.exit(1);
        }

        System.out.println("Classes: " + context.allClassNames().componentsJoinedByString(", ") + "\n");
        NSArray paths = project.interfaceFilePaths();
        for (int i = 0; i < paths.count(); i++) {
            NSArray interfaces = context.interfaceFileWithPath((String)paths.objectAtIndex(i)).interfaces();
            for (int j = 0; interfaces != null && j < interfaces.count(); j++)
                System.out.println(((_WBInterface)interfaces.objectAtIndex(j)).javaDescription());
        }

        System.out.println(Usage);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            // An empty line trims to "" and splits into one word, so it too gets the usage line.
            String[] words = line.trim().split("\\s+");
            if (words.length != 2) {
                System.out.println(Usage);
                continue;
            }
            // A name that no interface has, such as "Main", is looked up through the root package.
            _WBInterface anInterface = context.interfaceWithName(words[0]);
            // findClassWithName also matches a simple name, so "Main" finds the class
            // com.example.movies.Main, whose interface is then fetched by that full name.
            JavaClass javaClass = (anInterface == null) ? context.rootPackage().findClassWithName(words[0]) : null;
            if (javaClass != null)
                anInterface = context.interfaceWithName(javaClass.fullClassname());
            // "movie.title" splits into [movie, title]; an unknown class and a path that does not
            // resolve both end in "not valid".
            _WBKeyDescriptor key = (anInterface != null) ? anInterface.descriptorForKeyPath(NSArray.componentsSeparatedByString(words[1], ".")) : null;
            if (key == null) {
                System.out.println(words[0] + " " + words[1] + ": not valid");
                continue;
            }
            _WBInterface type = key.getInterface();
            _WBInterface documentedType = key.documentedType();
            // The type is the interface's name when the key's type resolves to one, otherwise the
            // raw type string; a @TypeInfo tag such as the one on Main.movies adds "of" and the
            // documented type.
            System.out.println(words[0] + " " + words[1] + ": valid, " + ((type != null) ? type.name() : key._type)
                + ((documentedType != null) ? " of " + documentedType.name() : ""));
        }
    }
}
