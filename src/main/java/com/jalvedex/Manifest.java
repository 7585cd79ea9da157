/*
 * Holds the C2D_MESSAGE permission name as a constant inside a nested permission class.
 */
package com.jalvedex;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "com.jalvedex.camera.permission.C2D_MESSAGE";
  }
}
