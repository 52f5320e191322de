package com.zendeza.ftressutil;

public class FtressConfiguration {

  /**
   * The key is ignored, so each caller's default value is the effective setting.
   */
  public static final String getProperty(String key, String defaultValue) {
    // No external configuration source is consulted; the default value is always returned.
    return defaultValue;
  }
} // END class FtressConfiguration
