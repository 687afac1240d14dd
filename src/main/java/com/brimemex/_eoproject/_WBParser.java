/*
 * Turns a context's stale interface files into filled interfaces in two passes over the same
 * files. The first pass parses each file and puts a JavaClass, carrying the file's imports, and an
 * empty registered interface for each type into the context's root package and registries. The
 * second builds a fresh interface per type with its parent, protocols, keys and actions, resolving
 * type names through those JavaClasses, and copies it into the registered one. parse then posts
 * the context's did-update notification.
 */
package com.brimemex._eoproject;

import com.brimemex._eoproject.parser.JavaClass;
import com.brimemex._eoproject.parser.JavaPackage;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSDictionary;
import com.brimemex.foundation.NSLog;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSNotificationCenter;
import com.brimemex.foundation.NSPropertyListSerialization;
import com.brimemex.foundation._NSStringUtilities;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParseProblemException;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.comments.JavadocComment;
import com.github.javaparser.ast.nodeTypes.NodeWithJavadoc;
import com.github.javaparser.ast.type.Type;

import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the interface files of a context: Java sources through javaparser, preindex (.jinx) files
 * as property lists. Each file gives the context its classes and protocols, which are filled in
 * place through updateToNewInterface. One parse runs at a time.
 */
public class _WBParser {

    static final Pattern TypeInfoPattern = Pattern.compile("@TypeInfo\\s+([\\w.$]+)");

    _WBInterfaceContext _context;
    /**
     * Sources are read at Java 17 language level; a file it cannot parse fails in _readSource with
     * a ParseProblemException, a RuntimeException that parseFiles catches and logs.
     */
    JavaParser _javaParser = new JavaParser(new ParserConfiguration().setLanguageLevel(ParserConfiguration.LanguageLevel.JAVA_17));

    public _WBParser(_WBInterfaceContext context) {
        super();
        _context = context;
    }

    /**
     * Parses every interface file of the context that is not up to date, on a background thread
     * unless synchronous, then posts WBInterfaceContextDidUpdateNotification with the context.
     */
    public void parse(boolean synchronous, boolean keepParsingStats) {
        Runnable work = () -> {
            // Same monitor as the synchronized parseFiles, so a background parse and a direct
            // parseFiles call cannot interleave; the notification is posted after the lock is
            // released.
            synchronized (this) {
                NSMutableArray files = new NSMutableArray();
                Enumeration enumerator = _context.interfaceFiles().objectEnumerator();
                while (enumerator.hasMoreElements()) {
                    _WBInterfaceFile file = (_WBInterfaceFile)enumerator.nextElement();
                    // Only stale files are parsed; when none are, parseFiles gets an empty array
                    // and the notification is still posted.
                    if (!file.isUpToDate())
                        files.addObject(file);
                }
                parseFiles(files, keepParsingStats);
            }
            NSNotificationCenter.defaultCenter().postNotification(_WBInterfaceContext.WBInterfaceContextDidUpdateNotification, _context);
        };
        // A synchronous parse posts the notification on the caller's thread before parse returns,
        // so observers must be registered before the call.
        if (synchronous)
            work.run();
        else
            new Thread(work, "_WBParser").start();
    }

    /**
     * Reads every file first, so that each class has its JavaClass in the root package before any
     * type name is resolved, whatever the order of the files. Then each file gets its filled
     * interfaces and its index time. A file that cannot be read is logged and left stale.
     */
    synchronized void parseFiles(NSArray files, boolean keepParsingStats) {
        long startTime = System.currentTimeMillis();
        JavaPackage rootPackage = _context.rootPackage();
        NSMutableArray readFiles = new NSMutableArray();
        NSMutableArray contents = new NSMutableArray();
        for (int i = 0; i < files.count(); i++) {
            _WBInterfaceFile file = (_WBInterfaceFile)files.objectAtIndex(i);
            // Preindex files are skipped outright unless the context uses them, so they are
            // neither read nor counted.
            if (!file.isSourceFile() && !_WBInterfaceContext.usesPreindexFiles())
                continue;
            try {
                // contents and readFiles grow together only when a read succeeds, so index i of
                // both pairs a file with its content in the second pass.
                contents.addObject(file.isSourceFile() ? _readSource(file, rootPackage) : _readPreindex(file, rootPackage));
                readFiles.addObject(file);
            } catch (RuntimeException e) {
                if (NSLog._debugLoggingAllowedForLevelAndGroups(2, 44L))
                    NSLog.debug.appendln("_WBParser.parseFiles() -- cannot read " + file.pathURL() + ": " + e);
            }
        }

        int interfaceCount = 0;
        for (int i = 0; i < readFiles.count(); i++) {
            _WBInterfaceFile file = (_WBInterfaceFile)readFiles.objectAtIndex(i);
            Object content = contents.objectAtIndex(i);
            NSArray interfaces = (content instanceof CompilationUnit)
                ? _interfacesFromSource((CompilationUnit)content, rootPackage)
                : _interfacesFromPreindex((NSArray)content, rootPackage);
            // The file takes the registered interfaces, which are then flagged as parsed, and only
            // after that gets its new index time.
            file.updateToNewInterfaces(interfaces);
            for (int j = 0; j < interfaces.count(); j++)
                ((_WBInterface)interfaces.objectAtIndex(j)).setHasBeenParsed(true);
            file.touchLastIndexTime();
            interfaceCount += interfaces.count();
        }
        // Statistics are logged only when asked for and when the same debug level and group as the
        // read failures are allowed.
        if (keepParsingStats && NSLog._debugLoggingAllowedForLevelAndGroups(2, 44L))
            NSLog.debug.appendln("_WBParser.parseFiles() -- parsed " + readFiles.count() + " files, " + interfaceCount
                + " interfaces in " + (System.currentTimeMillis() - startTime) + " ms");
    }

    /** Parses the source, and puts a JavaClass for each of its top-level types in the root package. */
    CompilationUnit _readSource(_WBInterfaceFile file, JavaPackage rootPackage) {
        // The whole file is read into a string; javaparser reports problems in the result instead
        // of throwing, so an unsuccessful result is rethrown for parseFiles to catch.
        ParseResult<CompilationUnit> result = _javaParser.parse(_NSStringUtilities.stringFromPathURL(file.pathURL()));
        if (!result.isSuccessful())
            throw new ParseProblemException(result.getProblems());
        CompilationUnit unit = result.getResult().get();
        NSMutableArray imports = new NSMutableArray();
        // Static imports are dropped; an on-demand import keeps its ".*", as com.example.widgets.*
        // does, so JavaClass can tell the two kinds apart.
        for (ImportDeclaration anImport : unit.getImports()) {
            if (!anImport.isStatic())
                imports.addObject(anImport.getNameAsString() + (anImport.isAsterisk() ? ".*" : ""));
        }
        // Only top-level classes and interfaces are registered; nested types, and enums, records
        // and annotations at top level, are not.
        for (ClassOrInterfaceDeclaration declaration : _declarations(unit)) {
            String name = declaration.getFullyQualifiedName().get();
            rootPackage.addClass(new JavaClass(name, imports, rootPackage));
            // Registering the empty interface now lets the second pass of any file point at this
            // type, as a parent or protocol, through the same object.
            _registeredInterface(name, declaration.isInterface());
        }
        return unit;
    }

    static List<ClassOrInterfaceDeclaration> _declarations(CompilationUnit unit) {
        return unit.getTypes().stream().filter(TypeDeclaration::isClassOrInterfaceDeclaration)
            .map(TypeDeclaration::asClassOrInterfaceDeclaration).toList();
    }

    NSArray _interfacesFromSource(CompilationUnit unit, JavaPackage rootPackage) {
        NSMutableArray interfaces = new NSMutableArray();
        for (ClassOrInterfaceDeclaration declaration : _declarations(unit)) {
            String name = declaration.getFullyQualifiedName().get();
            JavaClass javaClass = rootPackage.findClassWithName(name);
            boolean isProtocol = declaration.isInterface();
            _WBInterface fresh = _newInterface(name, isProtocol);

            // Only the first extended type becomes the parent, with the kind of the declaring
            // type; a class without extends gets java.lang.Object, except Object itself, and a
            // protocol without extends gets no parent.
            if (declaration.getExtendedTypes().isNonEmpty())
                fresh.setParentInterface(_registeredInterface(_resolvedName(declaration.getExtendedTypes(0), javaClass), isProtocol));
            else if (!isProtocol && !name.equals("java.lang.Object"))
                fresh.setParentInterface(_context.createClassWithName("java.lang.Object"));
            // Implemented types appear only on classes, so the cast holds; each is registered as a
            // protocol by its resolved name.
            for (Type implemented : declaration.getImplementedTypes())
                ((_WBClassInterface)fresh).addProtocol(_context.createProtocolWithName(_resolvedName(implemented, javaClass)));

            for (FieldDeclaration field : declaration.getFields()) {
                // Static fields and every field of an interface give no key; a declaration such as
                // int a, b; gives one key per variable.
                if (field.isStatic() || isProtocol)
                    continue;
                for (VariableDeclarator variable : field.getVariables())
                    _addKey(fresh, variable.getNameAsString(), _resolvedName(variable.getType(), javaClass),
                        _WBKeyDescriptor.WBVariableImplementation, _documentedType(field, javaClass));
            }
            for (MethodDeclaration method : declaration.getMethods()) {
                if (method.isStatic())
                    continue;
                String methodName = method.getNameAsString();
                String type = _resolvedName(method.getType(), javaClass);
                int parameterCount = method.getParameters().size();
                // In Main, headline() gives the getter key headline and an action,
                // setHeadline(String) a modifier key headline of type String, and reload(), being
                // void, only the action reload.
                if (parameterCount == 0 && !method.getType().isVoidType())
                    _addKey(fresh, _keyName(methodName, "get"), type, _WBKeyDescriptor.WBAccessorImplementation, _documentedType(method, javaClass));
                // The key name differs from the method name only when the method starts with "set"
                // and a capital, so a one-parameter doIt(x) gives no key.
                if (parameterCount == 1 && !_keyName(methodName, "set").equals(methodName))
                    _addKey(fresh, _keyName(methodName, "set"), _resolvedName(method.getParameter(0).getType(), javaClass),
                        _WBKeyDescriptor.WBModifierImplementation, _documentedType(method, javaClass));
                // In a class only public methods become actions, while every parameterless method
                // of a protocol does; the action's type is the return type, void included.
                if (parameterCount == 0 && (method.isPublic() || isProtocol))
                    _addAction(fresh, methodName, type);
            }
            // The registered object, not the fresh one, goes into the result, so the file holds
            // the same interfaces that other types point at.
            interfaces.addObject(_updatedInterface(fresh, isProtocol, javaClass));
        }
        return interfaces;
    }

    /** Reads the preindex, every name in it full, and puts a JavaClass for each of its classes in the root package. */
    NSArray _readPreindex(_WBInterfaceFile file, JavaPackage rootPackage) {
        // The preindex is an array of dictionaries read through the keys name, isProtocol, parent,
        // protocols, keys and actions; type names in it are used as written.
        NSArray plist = NSPropertyListSerialization.arrayForString(_NSStringUtilities.stringFromPathURL(file.pathURL()));
        for (int i = 0; i < plist.count(); i++) {
            NSDictionary entry = (NSDictionary)plist.objectAtIndex(i);
            String name = (String)entry.objectForKey("name");
            rootPackage.addClass(new JavaClass(name, new NSArray(), rootPackage));
            // Anything but the string "Y", a missing value included, makes the entry a class.
            _registeredInterface(name, "Y".equals(entry.objectForKey("isProtocol")));
        }
        return plist;
    }

    NSArray _interfacesFromPreindex(NSArray plist, JavaPackage rootPackage) {
        NSMutableArray interfaces = new NSMutableArray();
        for (int i = 0; i < plist.count(); i++) {
            NSDictionary entry = (NSDictionary)plist.objectAtIndex(i);
            String name = (String)entry.objectForKey("name");
            boolean isProtocol = "Y".equals(entry.objectForKey("isProtocol"));
            _WBInterface fresh = _newInterface(name, isProtocol);

            if (entry.objectForKey("parent") != null)
                fresh.setParentInterface(_registeredInterface((String)entry.objectForKey("parent"), isProtocol));
            NSArray protocols = _arrayForKey(entry, "protocols");
            // A protocol entry's protocols are not read, since only a class interface can take
            // them.
            for (int j = 0; j < protocols.count() && !isProtocol; j++)
                ((_WBClassInterface)fresh).addProtocol(_context.createProtocolWithName((String)protocols.objectAtIndex(j)));
            NSArray keys = _arrayForKey(entry, "keys");
            for (int j = 0; j < keys.count(); j++) {
                NSDictionary key = (NSDictionary)keys.objectAtIndex(j);
                // The mask goes through toString and parseInt, so a string and a number both
                // parse; a missing one becomes WBNoImplementation.
                Object implementation = key.objectForKey("implementation");
                _addKey(fresh, (String)key.objectForKey("name"), (String)key.objectForKey("type"),
                    (implementation != null) ? Integer.parseInt(implementation.toString()) : _WBKeyDescriptor.WBNoImplementation,
                    (String)key.objectForKey("documentedType"));
            }
            NSArray actions = _arrayForKey(entry, "actions");
            for (int j = 0; j < actions.count(); j++) {
                NSDictionary action = (NSDictionary)actions.objectAtIndex(j);
                _addAction(fresh, (String)action.objectForKey("name"), (String)action.objectForKey("type"));
            }
            interfaces.addObject(_updatedInterface(fresh, isProtocol, rootPackage.findClassWithName(name)));
        }
        return interfaces;
    }

    static NSArray _arrayForKey(NSDictionary dictionary, String key) {
        NSArray array = (NSArray)dictionary.objectForKey(key);
        // A missing array becomes an empty one, so the loops over it run zero times.
        return (array != null) ? array : new NSArray();
    }

    _WBInterface _registeredInterface(String name, boolean isProtocol) {
        return isProtocol ? _context.createProtocolWithName(name) : _context.createClassWithName(name);
    }

    /** A fresh interface to fill, its key and action arrays never null. */
    _WBInterface _newInterface(String name, boolean isProtocol) {
        // Protocols are plain _WBInterface and classes _WBClassInterface; the casts to
        // _WBClassInterface elsewhere rely on isProtocol being false.
        _WBInterface fresh = isProtocol ? new _WBInterface(name, _context) : new _WBClassInterface(name, _context);
        fresh._keys = new NSMutableArray();
        fresh._actions = new NSMutableArray();
        return fresh;
    }

    /** Hands the filled interface to the registered one of its name and kind, and answers that one. */
    _WBInterface _updatedInterface(_WBInterface fresh, boolean isProtocol, JavaClass javaClass) {
        _WBInterface registered = _registeredInterface(fresh.name(), isProtocol);
        if (!isProtocol)
            ((_WBClassInterface)registered).setJavaClass(javaClass);
        registered.updateToNewInterface(fresh);
        return registered;
    }

    /** An array keeps its brackets; any other type name is resolved through the class. */
    static String _resolvedName(Type type, JavaClass javaClass) {
        // Each dimension adds one pair, so Movie[][] resolves Movie and then appends [] twice.
        if (type.isArrayType())
            return _resolvedName(type.asArrayType().getComponentType(), javaClass) + "[]";
        // Primitives and void come through asString and stay as they are; getNameWithScope keeps a
        // qualifier such as Map.Entry, which has a dot and so also stays as written.
        return javaClass.resolvedNameOfClass(type.isClassOrInterfaceType() ? type.asClassOrInterfaceType().getNameWithScope() : type.asString());
    }

    /** The name of the member's @TypeInfo tag, resolved through the class like its other type names. */
    static String _documentedType(NodeWithJavadoc<?> member, JavaClass javaClass) {
        // No Javadoc gives an empty string, no match and so null; a found name is resolved like a
        // declared type.
        Matcher matcher = TypeInfoPattern.matcher(member.getJavadocComment().map(JavadocComment::getContent).orElse(""));
        return matcher.find() ? javaClass.resolvedNameOfClass(matcher.group(1)) : null;
    }

    /** "getTitle" with the prefix "get" gives "title"; a name without the prefix comes back as it is. */
    static String _keyName(String methodName, String prefix) {
        int length = prefix.length();
        // A character must follow the prefix and be upper case, so "get" and "getter" stay as they
        // are while "setHeadline" with "set" gives "headline".
        if (methodName.length() > length && methodName.startsWith(prefix) && Character.isUpperCase(methodName.charAt(length)))
            return Character.toLowerCase(methodName.charAt(length)) + methodName.substring(length + 1);
        return methodName;
    }

    /** Every class type met exists in the context afterwards; void and arrays aside. */
    void _registerType(String type) {
        // Null, void and array types are passed over; other names, primitives such as int
        // included, go to typeWithName.
        if (type != null && !type.equals("void") && !type.endsWith("[]"))
            _context.typeWithName(type);
    }

    void _addKey(_WBInterface owner, String name, String type, int implementationMask, String documentedType) {
        _WBKeyDescriptor key = _WBKeyDescriptor.keyDescriptorWithNameInterfaceOwner(name, type, owner);
        key.setImplementationMask(implementationMask);
        // A documented type is set only when a @TypeInfo tag or a preindex entry gave one.
        if (documentedType != null)
            key.setDocumentedType(documentedType);
        owner.addKey(key);
        _registerType(type);
    }

    void _addAction(_WBInterface owner, String name, String type) {
        owner.addAction(_WBKeyDescriptor.actionWithNameInterfaceOwner(name, type, owner));
        _registerType(type);
    }
}
