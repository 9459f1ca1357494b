/*
 * Extends the collider interface with raycast, a true-or-false test for x, y.
 */
package ru.elvofen.app.ddd

interface GLRaycastable :GLMutableCollider
{
  fun raycast(x:Float,y:Float):Boolean;
}
