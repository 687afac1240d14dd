/*
 * Builds and owns a per-project registry of type descriptions (classes, protocols and primitive
 * types). Construction clears the instance tables and registers the context in a static
 * project-to-context table. It then loads the primitive type names and collects interface files
 * and EO models from the project and from each of its framework bundles, and only then starts a
 * parse. Lookups and creations go through dictionaries guarded by _dataLock, and each create
 * method returns the existing entry for a known name. Models feed their names into the class table
 * and join a model group whose delegate is this context, and
 * relationshipFailedToLookupDestinationNamed turns an unknown destination entity into a
 * notification.
 */
package com.brimemex._eoproject;

import com.brimemex._eoproject.parser.JavaPackage;
import com.brimemex._ideservices._WOProject;
import com.brimemex.appserver._private.WODeployedBundle;
import com.brimemex.appserver._private.WOProjectBundle;
import com.brimemex.eoaccess.EOEntity;
import com.brimemex.eoaccess.EORelationship;
import com.brimemex.foundation.NSArray;
import com.brimemex.foundation.NSBundle;
import com.brimemex.foundation.NSComparator;
import com.brimemex.foundation.NSDictionary;
import com.brimemex.foundation.NSLog;
import com.brimemex.foundation.NSMutableArray;
import com.brimemex.foundation.NSMutableDictionary;
import com.brimemex.foundation.NSNotificationCenter;
import com.brimemex.foundation.NSPathUtilities;
import com.brimemex.foundation.NSPropertyListSerialization;

import java.net.URL;
import java.util.Enumeration;

public class _WBInterfaceContext {

    /* Globals assoc with manipulating _WBInterface metatype objects */
    static NSMutableDictionary _contextTable = new NSMutableDictionary();
    static NSMutableDictionary _syntaxHandlers = new NSMutableDictionary();
    /**
     * Static map from an interface type name to the Class registered for it, guarded by
     * synchronizing on the table itself; the static initializer below seeds "Array".
     */
    static NSMutableDictionary _metatypeTable = new NSMutableDictionary();

    static String WBInterfaceContextDidUpdateNotification = "WBInterfaceContextDidUpdateNotification";
    static String WBInterfaceContextDidInvalidateNotification = "WBInterfaceContextDidInvalidateNotification";
    /**
     * Posted by relationshipFailedToLookupDestinationNamed, with the two keys below in its user
     * info.
     */
    static String WBEOModelGroupUnknownEntityNotification = "WBEOModelGroupUnknownEntityNotification";

    static String WBEOModelGroupUnknownEntityNameKey = "WBEOModelGroupUnknownEntityNameKey";
    static String WBEOModelGroupUnknownEntityRelationshipKey = "WBEOModelGroupUnknownEntityRelationshipKey";

    _WOProject _project;
    /**
     * Primitive type name to _WBInterface, filled by _initPrimitiveTypes; reset does not clear it,
     * so it survives invalidate until dealloc.
     */
    NSMutableDictionary _primitiveTypes;
    NSMutableDictionary _classes;
    NSMutableDictionary _protocols;
    NSMutableDictionary _categories;
    NSMutableDictionary _categoryIndex;
    NSMutableArray _interfaceLists;
    /**
     * The only list created at its declaration; reset leaves it alone, so frameworks added through
     * addFramework persist across invalidate.
     */
    NSMutableArray _frameworks = new NSMutableArray();
    /**
     * Guards the instance dictionaries and lists; dealloc sets it to null, after which any method
     * that synchronizes on it throws NullPointerException, so dealloc must be the last call on a
     * context.
     */
    Object _dataLock = new Object();
    static Object _contextTableLock = new Object();
    _WBEOModelGroup _modelGroup;
    /**
     * Interface files keyed by their path URL; adding a second file with the same URL replaces the
     * first.
     */
    NSMutableDictionary _interfaceFiles;
    NSMutableArray _unresolvedReferences;
    _WBParser _parser;
    /**
     * Starts at zero and is advanced only by incrementTimestamp.
     */
    long _timestamp;
    JavaPackage _rootPackage;
    String _lastFailedEntityName;

    static boolean _keepParsingStats = false;
    static boolean _usesPreindexFiles = true;

    /**
     * reset must run first, because initWithProject fills the dictionaries that reset creates.
     */
    public _WBInterfaceContext(_WOProject project) {
    reset();
    initWithProject(project);
    }

    void initWithProject(_WOProject project) {
    // set the project first
    _project = project;
    // Registering under the static lock makes the context findable by project before loading
    // begins; a second context for the same project replaces the first in the table.
    synchronized (_contextTableLock) {
        _contextTable.setObjectForKey(this,project);
    }

        // Primitives are loaded before any class is created, so typeWithName can find them once
        // parsing starts.
        _initPrimitiveTypes();

    // Create java.lang.Object so we always have one.
    createClassWithName("java.lang.Object");

    // add files indicated by the project
    NSArray interfaceFilePaths = project.interfaceFilePaths();
    if (interfaceFilePaths != null) {
        int c = interfaceFilePaths.count();
        for (int i = 0; i < c; i++) {
        String interfacePath = (String)interfaceFilePaths.objectAtIndex(i);
        if (NSLog._debugLoggingAllowedForLevelAndGroups(2, 44L))
            NSLog.debug.appendln("_WBInterfaceContext.initWithProject() -- addInterfaceFile: "+interfacePath);
        addInterfaceFile(_WBInterfaceFile.interfaceFileWithPath(interfacePath));
        }
    }

    // add models indicated by the project
    NSArray modelFilePaths = project.modelFilePaths();
    if (modelFilePaths != null) {
        int c = modelFilePaths.count();
        for (int i = 0; i < c; i++) {
        String modelPath = (String)modelFilePaths.objectAtIndex(i);
        if (NSLog._debugLoggingAllowedForLevelAndGroups(2, 44L))
            NSLog.debug.appendln("_WBInterfaceContext.initWithProject() -- addModel: "+modelPath);
        addModel(new _WBEOModel(modelPath));
        }
    }

        // Each framework path is tried as a deployed or project bundle; a path for which no bundle
        // can be made is logged at debug level and skipped without stopping the loop.
        NSArray frameworkPaths = project.ideProject().frameworkBundlePaths();
        int frameworkPathCount = frameworkPaths.count();
        for (int frameworkIndex = 0; frameworkIndex < frameworkPathCount; ++frameworkIndex) {
            String frameworkPath = (String)frameworkPaths.objectAtIndex(frameworkIndex);
            WODeployedBundle depBundle = WODeployedBundle.bundleWithPath(frameworkPath);
            if (depBundle == null) {
                if (NSLog._debugLoggingAllowedForLevelAndGroups(2, 44L))
                    NSLog.debug.appendln("_WBInterfaceContext.initWithProject() -- no WO(Deployed|Project)Bundle can be created for: "+frameworkPath+" ... skipping.");
                continue;
            }
            // A framework still in project form supplies the same interface and model path lists
            // that its own project declares.
            if (depBundle instanceof WOProjectBundle) {
                NSArray frameworkInterfaceFilePaths = ((WOProjectBundle)depBundle)._woProject().interfaceFilePaths();
                if (frameworkInterfaceFilePaths != null) {
                    int c = frameworkInterfaceFilePaths.count();
                    for (int i = 0; i < c; i++) {
                        String interfacePath = (String)frameworkInterfaceFilePaths.objectAtIndex(i);
                        if (NSLog._debugLoggingAllowedForLevelAndGroups(2, 44L))
                            NSLog.debug.appendln("_WBInterfaceContext.initWithProject() -- from a framework project bundle, addInterfaceFile: "+interfacePath);
                        addInterfaceFile(_WBInterfaceFile.interfaceFileWithPath(interfacePath));
                    }
                }

                NSArray frameworkModelFilePaths = ((WOProjectBundle)depBundle)._woProject().modelFilePaths();
                if (frameworkModelFilePaths != null) {
                    int c = frameworkModelFilePaths.count();
                    for (int i = 0; i < c; i++) {
                        String modelPath = (String)frameworkModelFilePaths.objectAtIndex(i);
                        if (NSLog._debugLoggingAllowedForLevelAndGroups(2, 44L))
                            NSLog.debug.appendln("_WBInterfaceContext.initWithProject() -- from a framework project bundle, addModel: "+modelPath);
                        addModel(new _WBEOModel(modelPath));
                    }
                }
            }
            else { // depBundle not an instance of WOProjectBundle
                // A deployed framework has no project, so its preindex and eomodeld resources are
                // found by extension inside the bundle and opened through URLs.
                NSBundle frameworkBundle = NSBundle.bundleWithPath(frameworkPath);
                if (frameworkBundle == null) {
                    if (NSLog._debugLoggingAllowedForLevelAndGroups(2, 44L))
                        NSLog.debug.appendln("_WBInterfaceContext.initWithProject() -- no NSBundle can be created for the WODeployedBundle at: "+frameworkPath+" ... skipping.");
                    continue;
                }

                // From a Framework deployed as a bundle...
                NSArray frameworkInterfaceFiles = frameworkBundle.resourcePathsForLocalizedResources(_WBInterfaceFile.EOJavaPreindexExtension,null);
                int frameworkInterfaceFileCount = frameworkInterfaceFiles.count();
                if (frameworkInterfaceFileCount > 0) {
                    for (int i = 0; i < frameworkInterfaceFileCount; i++) {
                        String interfacePath = (String)frameworkInterfaceFiles.objectAtIndex(i);
                        if (NSLog._debugLoggingAllowedForLevelAndGroups(2, 44L))
                            NSLog.debug.appendln("_WBInterfaceContext.initWithProject() -- from a framework deployed bundle, addInterfaceFile: "+interfacePath);
                        addInterfaceFile(_WBInterfaceFile.interfaceFileWithPathURL(frameworkBundle.pathURLForResourcePath(interfacePath)));
                    }
                }

                // also from the deployed bundle...
                NSArray frameworkModelFilePaths = frameworkBundle.resourcePathsForLocalizedResources("eomodeld",null);
                int frameworkModelFileCount = frameworkModelFilePaths.count();
                if (frameworkModelFileCount > 0) {
                    for (int i = 0; i < frameworkModelFileCount; i++) {
                        String modelPath = (String)frameworkModelFilePaths.objectAtIndex(i);
                        if (NSLog._debugLoggingAllowedForLevelAndGroups(2, 44L))
                            NSLog.debug.appendln("_WBInterfaceContext.initWithProject() -- from a framework deployed bundle, addModel: "+modelPath);
                        addModel(new _WBEOModel(frameworkBundle.pathURLForResourcePath(modelPath)));
                    }
                }
            }
        }

    // Parsing starts only after every file and model from the project and its frameworks has been
    // registered, so the parser sees the whole set.
    parse();
    }

    _WOProject project() {
    return(_project);
    }

    /**
     * Replaces the class, protocol, category, file and list tables with empty ones and drops the
     * model group and the last failed entity name; primitive types and frameworks are kept.
     */
    void reset() {
    synchronized (_dataLock) {
        _rootPackage = new JavaPackage();
        _classes = new NSMutableDictionary();
        _protocols = new NSMutableDictionary();
        _categories = new NSMutableDictionary();
        _categoryIndex = new NSMutableDictionary();
        _modelGroup = null;
        _interfaceFiles = new NSMutableDictionary();
        _interfaceLists = new NSMutableArray();
        _unresolvedReferences = new NSMutableArray();
        _lastFailedEntityName = null;
    }
    }

        // Metatype System
    public void setClassForInterfaceType(Class aClass, String interfaceType) {
    synchronized(_metatypeTable) {
        _metatypeTable.setObjectForKey(aClass, interfaceType);
    }
    }

    static Class classForInterfaceType(String interfaceType) {
    Class registeredClass = null;
    synchronized(_metatypeTable) {
        registeredClass = (Class)_metatypeTable.objectForKey(interfaceType);
    }
    return(registeredClass);
    }

    public JavaPackage rootPackage() {
    return(_rootPackage);
    }

    static boolean keepsParsingStats() {
        return(_keepParsingStats);
    }

    static void setKeepsParsingStats(boolean keepIt) {
        _keepParsingStats = keepIt;
    }

    public static boolean usesPreindexFiles() { 
        return(_usesPreindexFiles); 
    }

    static void setUsesPreindexFiles(boolean useEm) { _usesPreindexFiles = useEm; }

    /**
     * Adds one _WBInterface per name in plist, marked primitive; a name already in dict is kept as
     * it is, so a name listed twice yields a single entry.
     */
    void _addPrimitiveTypesFromPropertyList(NSMutableDictionary dict, NSArray plist) {
    _WBInterface type;
    String typeName;
    Enumeration enumerator = plist.objectEnumerator();
    while (enumerator.hasMoreElements()) {
        typeName = (String)enumerator.nextElement();
        type = (_WBInterface)dict.objectForKey(typeName);
        if (type == null) {
        type = new _WBInterface(typeName, this);
        type.setIsPrimitive(true);
        dict.takeValueForKey(type,typeName);
        }
    }
    }

    /**
     * Reads PrimitiveTypes.plist, expected to hold an array of type names, from the bundle that
     * contains _WBInterface; when the bundle or resource is missing, an empty table is used so
     * that later lookups return null instead of failing.
     */
    public void _initPrimitiveTypes() {
    NSBundle bundle = NSBundle.bundleForClass(_WBInterface.class);
    if (bundle != null) {
        String resourcePath = bundle.resourcePathForLocalizedResourceNamed("PrimitiveTypes.plist",null);
                URL resourceURL = bundle.pathURLForResourcePath(resourcePath);
                if (resourceURL != null) {
                    NSArray plist = (NSArray)NSPropertyListSerialization.propertyListWithPathURL(resourceURL);
                    NSMutableDictionary dict = new NSMutableDictionary();
                    _addPrimitiveTypesFromPropertyList(dict,plist);
                    _primitiveTypes = dict;
                }
    }
    if (_primitiveTypes == null)
        _primitiveTypes = new NSMutableDictionary();
    }

    /**
     * The parser is created on first use and kept, so parseFileCheckingModificationTime reuses the
     * same instance.
     */
    void _parse(boolean sync) {
        final boolean synchronous = false;
        final boolean keepParsingStats = true;
        if (_parser==null)
            _parser = new _WBParser(this);
        _parser.parse(synchronous, keepParsingStats);
    }

    void parse() {
        _parse(false);
    }

    void parseNow() {
        _parse(true);
    }

    // Parses the given interface file, checking its modification time.
    void parseFile(_WBInterfaceFile file) {
        parseFileCheckingModificationTime(file, true);
    }

    // Parses the file at once: always when checkFileModTime is false, else only when it changed.
    // A null file is passed over.
    void parseFileCheckingModificationTime(_WBInterfaceFile file, boolean checkFileModTime) {
        if (file == null || (checkFileModTime && file.isUpToDate()))
            return;
        if (_parser==null)
            _parser = new _WBParser(this);
        NSMutableArray files = new NSMutableArray();
        files.addObject(file);
        // The single file is wrapped in a list because the parser takes batches; the static stats
        // flag is passed through.
        _parser.parseFiles(files, _keepParsingStats);
    }

    void updateFileList() {
    // Drops every registered interface file; lookups by path return null until files are added
    // again.
    _interfaceFiles = new NSMutableDictionary();
    }

    public _WBInterface protocolWithName(String name) {
    _WBInterface anInterface = null;

    if (name != null) {
        synchronized (_dataLock) {
        anInterface = (_WBInterface)_protocols.objectForKey(name);
        }
    }
    return anInterface;
    }

    public _WBClassInterface classWithName(String name) {
    _WBClassInterface anInterface = null;
    synchronized (_dataLock) {
        anInterface = (_WBClassInterface)_classes.objectForKey(name);
    }
    return anInterface;
    }

    /**
     * Looks in classes, then primitives, then protocols, and only then creates a class, so it
     * never returns null; e.g. an unseen "Foo" is added to _classes and later class lookups find
     * it.
     */
    public _WBInterface typeWithName(String name) {
    _WBInterface type = classWithName(name);

    if (type != null)
        return type;

    type = primitiveTypeWithName(name);

    if (type != null)
        return type;

    type = protocolWithName(name);

    if (type != null)
        return type;

    return createClassWithName(name);
    }

    /**
     * Returns the registered class when present; otherwise it creates one, logs it at debug level
     * 3 and stores it under name.
     */
    public _WBClassInterface createClassWithName(String name) {
    _WBClassInterface classInterface = classWithName(name);
    if (classInterface == null) {
        synchronized(_dataLock) {
        classInterface = new _WBClassInterface(name, this);
        if (NSLog.debugLoggingAllowedForLevel(3))
            NSLog.debug.appendln("Creating class name: "+name);
        _classes.takeValueForKey(classInterface, name);
        }
    }
    return classInterface;
    }

    /**
     * Same find-or-create rule as createClassWithName, applied to the protocol table.
     */
    public _WBInterface createProtocolWithName(String name) {
    _WBInterface protocol = protocolWithName(name);
    if (protocol == null) {
        protocol = new _WBInterface(name, this);
        synchronized(_dataLock) {
        _protocols.takeValueForKey(protocol, name);
        }
    }
    return protocol;
    }

    public NSArray primitiveTypes() {
    NSArray array;

    synchronized(_dataLock) {
        array = _primitiveTypes.allValues();
    }
    return array;
    }

    /**
     * Collects names from a snapshot of the primitive table taken under the lock; the returned
     * list is built outside the lock.
     */
    public NSArray primitiveTypeNames() {
    NSArray primitives = primitiveTypes();
    NSMutableArray primitiveNames = new NSMutableArray();
    _WBInterface anInterface;

    for (int i=primitives.count()-1;i>=0;i--) {
        anInterface = (_WBInterface)primitives.objectAtIndex(i);
        primitiveNames.addObject(anInterface.name());
    }
    return primitiveNames;
    }

    _WBInterface primitiveTypeWithName(String name) {
    _WBInterface type = null;

    if (name != null) {
        synchronized (_dataLock) {
        type = (_WBInterface)_primitiveTypes.objectForKey(name);
        }
    }
    return type;
    }

    public _WBInterface createPrimitiveTypeWithName(String name) {
    // Stored primitives may be plain _WBInterface, as those loaded from the plist are; a new one is
    // a _WBClassInterface.
    _WBInterface primitiveType = primitiveTypeWithName(name);
    if (primitiveType == null) {
        primitiveType = new _WBClassInterface(name, this);
        synchronized(_dataLock) {
        primitiveType.setIsPrimitive(true);
        _primitiveTypes.takeValueForKey(primitiveType,name);
        }
    }
    return primitiveType;
    }

    /**
     * Shared by all contexts and built lazily by its first caller, with no owning context.
     */
    static _WBInterface voidType = null;
    public _WBInterface voidType() {
    if (voidType == null) {
        voidType = new _WBInterface("void",null);
        voidType.setIsPrimitive(true);
    }
    return voidType;
    }

    /**
     * Returns null until a model has been added, since only addModel creates the model group.
     */
    public EOEntity entityForClassInterface(_WBClassInterface classInterface) {
        if (_modelGroup == null) {
            return null;
        }
        return _modelGroup.entityForClassNamed(classInterface.name());
    }

    public EOEntity entityWithName(String entityName) {
        if (_modelGroup == null) {
            return null;
        }
        return _modelGroup.entityNamed(entityName);
    }

    /**
     * Picks the class that stands for an entity: its className, unless that is empty or one of the
     * two generic record names, in which case the entity's own name is used. E.g. entity "Person"
     * with className "EOGenericRecord" maps to class "Person", while a null or unknown entity name
     * maps to "EOGenericRecord". The class is created when missing.
     */
    public _WBInterface interfaceForEntityNamed(String entityName) {
        String className = null;
        EOEntity entity = entityName!=null?entityWithName(entityName):null;
            if (entity != null) {
                className = entity.className();
                if (className == null || className.length() == 0 || className.equals("EOGenericRecord") ||
                        className.equals("EOEnterpriseObject")) {
                    className = entity.name();
                }
            } else {
                className = "EOGenericRecord";
            }
        return createClassWithName(className);
    }

    static {
        // Runs when the class loads, so "Array" maps to _WBArrayInterface before any context
        // exists.
        _metatypeTable.setObjectForKey(_WBArrayInterface.class, "Array");
    }

    /**
     * Each entity name becomes a class flagged as an entity; the model's class names are then
     * created without the flag, and a name already present is returned unchanged.
     */
    protected void _extractClassesFromModel(_WBEOModel model) {
        NSArray entities = model.entityNames();
        _WBClassInterface anInterface;
        Enumeration enumerator = entities.objectEnumerator();
        while (enumerator.hasMoreElements()) {
            String sName = (String)enumerator.nextElement();
            anInterface = createClassWithName(sName);
            anInterface.setIsEntity(true);
        }
        NSArray rootClasses= model.classNames();
        enumerator = rootClasses.objectEnumerator();
        while (enumerator.hasMoreElements()) {
            String sName = (String)enumerator.nextElement();
            createClassWithName(sName);
        }
    }

    /**
     * Creates the model group on first use, with this context as delegate; classes are extracted
     * before the model joins the group.
     */
    public void addModel(_WBEOModel model) {
        if (_modelGroup == null) {
            _modelGroup = new _WBEOModelGroup();
            _modelGroup.setDelegate(this);
    }
        _extractClassesFromModel(model);
        _modelGroup.addModel(model);
    }


    public _WBEOModelGroup modelGroup() {
        return(_modelGroup);
    }

    public void addInterfaceFile(_WBInterfaceFile file) {
        if (NSLog.debugLoggingAllowedForLevel(3))
            NSLog.debug.appendln("JavaEOProject - addInterfaceFile " + (file != null ? file.pathURL() : null));
    // A null file is logged and ignored.
    if (file != null) {
        synchronized(_dataLock) {
        _interfaceFiles.setObjectForKey(file, file.pathURL());
        }
    }
    }

    public NSArray interfaceFiles() {
    NSArray array;

    synchronized (_dataLock) {
        array = _interfaceFiles.allValues();
    }
    return array;
    }

    /**
     * Converts the path to the URL form that addInterfaceFile uses as the key.
     */
    public _WBInterfaceFile interfaceFileWithPath(String path) {
    return interfaceFileWithPathURL(NSPathUtilities._URLWithPath(path));
    }

    public _WBInterfaceFile interfaceFileWithPathURL(URL pathURL) {
    _WBInterfaceFile file;

    synchronized (_dataLock) {
        file = (_WBInterfaceFile)_interfaceFiles.objectForKey(pathURL);
    }
    return file;
    }

    void addInterfaceList(_WBInterfaceList interfaceList) {
    synchronized (_dataLock) {
        _interfaceLists.addObject(interfaceList);
    }
    }

    /**
     * Returns a copy made under the lock, so callers can iterate while other threads add
     * frameworks.
     */
    public NSArray frameworks() {
        NSArray array;
    synchronized (_dataLock) {
            array = new NSArray(_frameworks);
        }
        return(array);
    }

    public void addFramework(_WBFramework framework) {
        synchronized (_dataLock) {
            _frameworks.addObject(framework);
        }
    }

    // The data lock must be obtained and released by methods dealing with _classes.
    // the list is mutable and can be changed by any thread at any time.
    public NSArray allClassNames() {
        // The keys are copied under the lock and sorted outside it; if sorting throws, the
        // exception is logged and the unsorted names are returned.
        NSArray array;
        synchronized(_dataLock) {
        array = _classes.allKeys();
        }
        try {
        array = array.sortedArrayUsingComparator(NSComparator.AscendingStringComparator);
        } catch (Exception e) {
        if (NSLog.debugLoggingAllowedForLevel(3))
            NSLog.debug.appendln("Exception sorting class names " + e);
        e.printStackTrace();
        }

        return(array);
    }

    public NSArray allClasses() {
        NSArray array;
        synchronized(_dataLock) {
        array = _classes.allValues();
        }
        return array;
    }

    // The data lock must be obtained and released by methods dealing with _protocols.
    // the list is mutable and can be changed by any thread at any time.
    public NSArray allProtocols() {
        NSArray array;
        synchronized(_dataLock) {
        array = _protocols.allValues();
        }
        return array;
    }

    /**
     * Unlike typeWithName, finds only classes and protocols and creates nothing; returns null when
     * neither table has the name.
     */
    public _WBInterface interfaceWithName(String name) {
    _WBInterface anInterface = classWithName(name);
    if (anInterface != null)
        return anInterface;

    anInterface = protocolWithName(name);
    if (anInterface != null)
        return anInterface;

    return null;
    }

    /**
     * Tries name as given, then name joined to each package in list order, and returns the first
     * match; e.g. with packages ["a.b", "c"] and name "X", the name joined to "a.b" is tried
     * before the one joined to "c". Nothing is created, so the result is null when nothing
     * matches; packageNames must be non-null whenever name is not found directly.
     */
    public _WBInterface javaReferenceWithBaseNameImportedPackages(String name,NSArray packageNames) {
    _WBInterface javaInterface = interfaceWithName(name);

    if (javaInterface == null) {
        int c = packageNames.count();
        String resolvedName;
        for (int i = 0; i < c; i++) {
        resolvedName = _EOProjectExtensions.stringByAppendingJavaComponent((String)packageNames.objectAtIndex(i),name);
        javaInterface = interfaceWithName(resolvedName);
        if (javaInterface != null)
            break;
        }
    }
    if (javaInterface == null)
        javaInterface = classWithName(name);

    return javaInterface;
    }

    /**
     * Sends the relationship and the missing entity name to observers, records the name for
     * lastFailedEntityName, and returns null so that no substitute entity is supplied.
     */
    public EOEntity relationshipFailedToLookupDestinationNamed(EORelationship relationship,String entityName) {
        NSDictionary dict = new NSMutableDictionary();

        dict.takeValueForKey(relationship, WBEOModelGroupUnknownEntityRelationshipKey);
        dict.takeValueForKey(entityName, WBEOModelGroupUnknownEntityNameKey);

        NSNotificationCenter.defaultCenter().postNotification(
          WBEOModelGroupUnknownEntityNotification, this, dict);
        _lastFailedEntityName=entityName;
        return(null);
    }

    public long timestamp() {
        return(_timestamp);
    }

    public void incrementTimestamp() {
        _timestamp += 1;
    }

    public String lastFailedEntityName() {
        return(_lastFailedEntityName);
    }

    /**
     * Clears the tables through reset and then notifies observers; primitive types and frameworks
     * remain.
     */
    void invalidate() {
        reset();
        NSNotificationCenter.defaultCenter().postNotification(WBInterfaceContextDidInvalidateNotification,this);
    }

    /**
     * This context stops observing before invalidate posts its notification to others. The table
     * entry is removed only if it still maps the project to this context, and the lock is nulled
     * last because the steps above synchronize on it.
     */
    public void dealloc() {
        NSNotificationCenter.defaultCenter().removeObserver(this);
        NSNotificationCenter.defaultCenter().removeObserver(null, null, this);
        invalidate();
        _parser = null;
        synchronized(_dataLock) {
            _primitiveTypes = null;
        }
        synchronized(_contextTableLock) {
            if (_contextTable.objectForKey(_project) == this)
                _contextTable.removeObjectForKey(_project);
        }
        _dataLock = null;
    }
}
