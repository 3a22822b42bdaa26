package com.syvoto.treadmill;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
