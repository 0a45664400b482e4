package com.talrero.caf.faces.application;

import javax.faces.FacesException;
import javax.faces.FactoryFinder;
import javax.faces.application.Application;
import javax.faces.application.ApplicationFactory;

/**
 * Application factory that delegates to the RI ApplicationFactory; a CAF
 * application is available through {@link #getCAFApplication()}.
 * 
 */
public class CAFApplicationFactory extends ApplicationFactory {

    /**
     * The RI ApplicationFactory instance.
     */
    protected ApplicationFactory riApplicationFactory;

    /**
     * Gets the created CAFApplication instance.
     * 
     * @return the created CAFApplication instance.
     */
    public static CAFApplication getCAFApplication() {
        // Each call builds a new CAFApplication around whatever application the registered factory
        // currently returns.
        ApplicationFactory factory = (ApplicationFactory)FactoryFinder
            .getFactory("javax.faces.application.ApplicationFactory");
        return new CAFApplication(factory.getApplication());
    }

    /**
     * Gets the application of the RI ApplicationFactory.
     * 
     * @return the application of the RI ApplicationFactory.
     */
    @Override
    public Application getApplication() {
        return getRIApplicationFactory().getApplication();
    }

    /** {@inheritDoc} */
    @Override
    public void setApplication(Application application) {
        getRIApplicationFactory().setApplication(application);
    }

    /** {@inheritDoc} */
    @Override
    public ApplicationFactory getWrapped() {
        // This delegates to the resolved implementation's own getWrapped, rather than returning
        // that implementation.
        return getRIApplicationFactory().getWrapped();
    }

    /**
     * Gets the RI ApplicationFactory instance.
     * 
     * @return the RI ApplicationFactory instance.
     */
    protected ApplicationFactory getRIApplicationFactory() {
        // Resolved lazily on first use and cached; nothing here synchronizes it, so concurrent
        // first calls may each create an instance.
        if (riApplicationFactory == null) {
            Class<?> origFactoryClass = null;
            try {
                // detect either Sun's RI or Apache MyFaces
                origFactoryClass = Class.forName("com.sun.faces.application.ApplicationFactoryImpl");
            } catch (ClassNotFoundException e) {
                // This second implementation is tried only when the first class is not found.
                try {
                    origFactoryClass = Class.forName("org.apache.myfaces.application.ApplicationFactoryImpl");
                } catch (ClassNotFoundException e1) {
                    // When neither class is present, the failure reported is the one from the
                    // first lookup.
                    throw new FacesException(e);
                }
            }

            try {
                // This needs a public no-argument constructor; a failure is rethrown as
                // FacesException.
                riApplicationFactory = (ApplicationFactory)origFactoryClass.newInstance();
            } catch (InstantiationException e) {
                throw new FacesException(e);
            } catch (IllegalAccessException e) {
                throw new FacesException(e);
            }
        }
        return riApplicationFactory;
    }

}
