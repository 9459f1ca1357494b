/*
 * Extends layout with a collider2D array, rebuilt from projection, camera view, size.
 */
package ru.elvofen.app.ddd

import cn.garretix.Matrix44F
import cn.garretix.Vec2F

interface GLMutableCollider :GLARMarkerLayoutable
{
  var collider2D:FloatArray;

  fun updateCollider(projectionMatrix: Matrix44F, cameraview: Matrix44F, size: Vec2F);
}
