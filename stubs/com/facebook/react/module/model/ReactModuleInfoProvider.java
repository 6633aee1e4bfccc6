// Stand-in for React Native's ReactModuleInfoProvider: a package's module descriptions, which the stand-in does not read.
package com.facebook.react.module.model;

public interface ReactModuleInfoProvider {
}
