/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.xz.arabic.persian.translator.app;

public class SplashAdManager {
}
