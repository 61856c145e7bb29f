package com.velvatro.bevioguidi;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
