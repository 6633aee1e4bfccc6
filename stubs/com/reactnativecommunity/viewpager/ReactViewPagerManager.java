// Stand-in for React Native's community ReactViewPagerManager: the view pager's manager; nothing is rendered.
package com.reactnativecommunity.viewpager;

import com.facebook.react.uimanager.ViewManager;

public class ReactViewPagerManager extends ViewManager {
}
