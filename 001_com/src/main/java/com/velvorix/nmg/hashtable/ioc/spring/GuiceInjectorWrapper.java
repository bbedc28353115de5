package com.velvorix.nmg.hashtable.ioc.spring;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Basic implementation of {@link IGuiceInjectorWrapper} that receives a comma
 * separated set of fully qualified names for {@link AbstractModule}
 * implementations (must have no-arg constructor, preferably default or public)
 * that when supplied, creates an instance of {@link Injector}
 */
public class GuiceInjectorWrapper implements IGuiceInjectorWrapper {
    /**
     * Shared by every instance; used only to log module construction and failure.
     */
    private static Logger log = Logger.getLogger(GuiceInjectorWrapper.class);
    /**
     * Holds the raw comma-split names; entries are trimmed only when used.
     */
    private String[] modulesList = null;
    private Injector injector = null;

    /**
     * Take in comma separated list of modules, extract each name, and create a
     * module, and then create an instance of the {@link Injector}
     * 
     * @param assemblieModules
     *            comma separated names for modules to create
     * @throws Exception thrown on failure to instantiate modules
     */ 
    public GuiceInjectorWrapper(String assemblieModules) throws Exception {
        // A null argument fails here, before the try block, so that failure is not logged. "a, b"
        // gives two names once each is trimmed.
        this.modulesList = assemblieModules.split(",");
        List<Module> local = null;
        try {
            local = new ArrayList<Module>();
            log.info("Building up modules for Guice injection");
            for (String className : modulesList) {
                // Trimming lets the list contain spaces after commas. An empty entry, as in "a,,b"
                // or a trailing comma, leaves "", which Class.forName rejects.
                String modName = className.trim();
                log.info("Creating Guice module from name: " + modName);
                Class<?> cl = Class.forName(modName);
                // Only a public no-arg constructor is found here; any other constructor shape
                // throws NoSuchMethodException.
                Constructor<?> co = cl.getConstructor(new Class[]{});
                Object tmpObj = co.newInstance();
                // The instance is built before its type is checked, so its constructor side
                // effects run even when it is then rejected.
                if (tmpObj instanceof AbstractModule) {
                    local.add((AbstractModule) tmpObj);
                } else {
                    throw new NoSuchMethodException(modName
                            + " is not a subtype of Abstract Method\n");
                }
            }
            // The injector is created only after every module was built; one bad name means no
            // injector is assigned.
            injector = Guice.createInjector(local);
        } catch (Exception ex) {
            // Every failure is logged once, then rethrown unchanged to the caller.
            log.error("Unable to create a Guice injector with currently configured modules");
            throw ex;
        }
    }

    @Override
    public Injector getGuiceInjector() {
        // Returns null after cleanup has run.
        return injector;
    }

    @Override
    public void cleanup() {
        // Drops only the reference; a later getGuiceInjector returns null.
        injector = null;
    }
}
