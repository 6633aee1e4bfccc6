/*
 * Single holder of a factory for an extra React package; BundleLoader asks it for that package
 * while building each manager.
 */
package optional.rn;

import com.facebook.react.ReactPackage;

public class PackageProvider {
    public static PackageProvider getInstance() {
        if (instance == null) {
            instance = new PackageProvider();
        }
        return instance;
    }

    /**
     * Calls the factory on every call and returns null when no factory has been set.
     */
    public ReactPackage getPackage() {
        if (packageFactory != null) {
            return packageFactory.createPackage();
        }
        return null;
    }

    public void setPackageFactory(ReactPackageFactory factory) {
        packageFactory = factory;
    }

    private static PackageProvider instance = null;
    /**
     * The factory is static, so one set through any instance is shared by all.
     */
    private static ReactPackageFactory packageFactory = null;

    public interface ReactPackageFactory {
        ReactPackage createPackage();
    }
}
