// Stand-in for the host's URL router: routes a link by its scheme and host to an activity or a RouterBase.
package g.main;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Router {
    private static final String TAG = "Router";

    private static final Map<String, Route> routes = new HashMap<>();

    public static RouteBuilder scheme(String scheme) {
        return new RouteBuilder(scheme);
    }

    public static RouteIntent build(Context context, String url) {
        return new RouteIntent(context, url);
    }

    static synchronized Route findRoute(String url) {
        Uri uri = Uri.parse(url);
        return routes.get(uri.getScheme() + "://" + uri.getHost());
    }

    static class Route {
        final Class<?> routeClass;
        final String targetClassName;

        Route(Class<?> routeClass, String targetClassName) {
            this.routeClass = routeClass;
            this.targetClassName = targetClassName;
        }
    }

    public static class RouteBuilder {
        private final List<String> schemes = new ArrayList<>();

        RouteBuilder(String scheme) {
            schemes.add(scheme);
        }

        public RouteBuilder otherSchemes(String... schemes) {
            this.schemes.addAll(Arrays.asList(schemes));
            return this;
        }

        public RouteBuilder addRoute(String host, Class<?> routeClass) {
            return putRoute(host, new Route(routeClass, routeClass.getName()));
        }

        public RouteBuilder addRoute(String host, Class<? extends RouterBase> routerClass, Class<?> targetClass) {
            return putRoute(host, new Route(routerClass, targetClass.getName()));
        }

        private RouteBuilder putRoute(String host, Route route) {
            synchronized (Router.class) {
                for (String scheme : schemes) {
                    routes.put(scheme + "://" + host, route);
                }
            }
            Log.i(TAG, "addRoute " + host + " -> " + route.routeClass.getName());
            return this;
        }
    }
}
