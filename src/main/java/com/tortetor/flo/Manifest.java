/*
 * Holds this package's C2D_MESSAGE permission name, as used for GCM message delivery.
 */
package com.tortetor.flo;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.tortetor.flo.permission.C2D_MESSAGE";
  }
}
