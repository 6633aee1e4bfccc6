/*
 * Plugs into PackageProvider as a factory, and every createPackage call returns a new
 * GReactPackage.
 */
package optional.rn;

import com.facebook.react.GReactPackage;
import com.facebook.react.ReactPackage;

public class GReactPackageProvider implements PackageProvider.ReactPackageFactory {
    @Override
    public ReactPackage createPackage() {
        return new GReactPackage();
    }
}
