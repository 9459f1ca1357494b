/*
 * Holds layout as float array, Matrix44F and size, refreshed by updateLayout.
 */
package ru.elvofen.app.ddd

import cn.garretix.Matrix44F
import cn.garretix.Vec2F

interface GLARMarkerLayoutable
{
  var layout:FloatArray;
  var layoutM44:Matrix44F;
  var size:Vec2F;

  fun updateLayout(size: Vec2F);
}
