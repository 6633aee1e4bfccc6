// Stand-in for React Native's SoLoader: the native library loader; the stand-in has no native libraries to load.
package com.facebook.soloader;

public class SoLoader {

    public static boolean loadLibrary(String shortName) {
        return true;
    }
}
