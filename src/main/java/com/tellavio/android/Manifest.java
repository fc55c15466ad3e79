package com.tellavio.android;

/**
 * Holds this package's permission name for cloud-to-device messages.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission required to receive messages from Google Android server
     */
    public static final String C2D_MESSAGE="com.tellavio.android.permission.C2D_MESSAGE";
  }
}
