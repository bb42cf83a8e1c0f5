package com.dradavex.mcpclub;

/**
 * Build constants (the Android Gradle build would generate this class; the Maven build has none).
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
}
