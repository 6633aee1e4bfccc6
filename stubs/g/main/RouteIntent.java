// Stand-in for the host router's request: a link with extras, opened through its route.
package g.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class RouteIntent {
    private static final String TAG = "Router";

    private final Context context;
    private final String url;
    private final Intent intent = new Intent();

    RouteIntent(Context context, String url) {
        this.context = context;
        this.url = url;
        Uri uri = Uri.parse(url);
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                intent.putExtra(name, uri.getQueryParameter(name));
            }
        }
    }

    public RouteIntent withString(String key, String value) {
        intent.putExtra(key, value);
        return this;
    }

    public RouteIntent withLong(String key, long value) {
        intent.putExtra(key, value);
        return this;
    }

    public Intent getIntent() {
        return intent;
    }

    public boolean open() {
        Router.Route route = Router.findRoute(url);
        if (route == null) {
            Log.w(TAG, "no route for " + url);
            return false;
        }
        if (RouterBase.class.isAssignableFrom(route.routeClass)) {
            try {
                RouterBase router = (RouterBase) route.routeClass.getDeclaredConstructor().newInstance();
                router.init(this, route.targetClassName);
                router.open(context);
                return true;
            } catch (Exception e) {
                Log.w(TAG, "open route failed " + url, e);
                return false;
            }
        }
        intent.setClassName(context, route.targetClassName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
