// Stand-in for the host router's route handler: gets the link's intent and its target class name, then opens it.
package g.main;

import android.content.Context;

public abstract class RouterBase {
    private RouteIntent routeIntent;
    private String targetClassName;

    void init(RouteIntent routeIntent, String targetClassName) {
        this.routeIntent = routeIntent;
        this.targetClassName = targetClassName;
    }

    public RouteIntent getRouteIntent() {
        return routeIntent;
    }

    public String getTargetClassName() {
        return targetClassName;
    }

    public abstract void open(Context context);
}
