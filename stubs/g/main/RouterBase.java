// Stand-in for the host router's route handler: gets the link's intent and its target class name, then opens it.
package g.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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

    public void open(Context context) {
        Intent intent = new Intent(routeIntent.getIntent());
        intent.setClassName(context, targetClassName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
