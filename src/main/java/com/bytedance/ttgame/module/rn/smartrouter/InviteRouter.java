/*
 * Routes an invitation by loading the target class by name, creating it with its no-argument
 * constructor, and passing the route intent to it when it implements IInvite. Any failure along
 * the way is swallowed, so the route then does nothing.
 */
package com.bytedance.ttgame.module.rn.smartrouter;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import g.main.RouterBase;

/**
 * @Description 通过反射创建目标类, 由IInvite实现处理跳转
 */
@Keep
public class InviteRouter extends RouterBase {
    @Override
    public void open(Context context) {
        openInvite(context);
    }

    public void openInvite(Context context) {
        final String className = getTargetClassName();
        try {
            Class<?> clazz = Class.forName(className);
            Object instance = clazz.newInstance();
            // Classes that do not implement IInvite are still instantiated but then ignored.
            if (instance instanceof IInvite) {
                ((IInvite) instance).open(context, getRouteIntent().getIntent());
            }
        } catch (Exception e) {
            //No-ops
        }
    }

    @Keep
    public interface IInvite {
        void open(Context context, Intent intent);
    }
}
