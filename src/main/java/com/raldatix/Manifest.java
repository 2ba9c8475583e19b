package com.raldatix;

/**
 * Generated class from resource file
 *
 * @hide
 */
@SuppressWarnings("all")
public final class Manifest {
  /**
   * Permission name carries the app package prefix, keeping it specific to this app.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.raldatix.permission.C2D_MESSAGE";
  }
}
