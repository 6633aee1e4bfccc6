package optional.rn;

import com.facebook.react.GReactPackage;
import com.facebook.react.ReactPackage;

public class GReactPackageProvider implements RNPackages.PackageProviderFactory {
    @Override
    public ReactPackage createReactPackage() {
        return new GReactPackage();
    }
}
