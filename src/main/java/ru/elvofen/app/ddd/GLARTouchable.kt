/*
 * Adds touch state to raycastable objects: disabled, hover, selection, click counts.
 */
package ru.elvofen.app.ddd

interface GLARTouchable : GLRaycastable
{
  var isDisabled:Boolean;
  var isOver:Int;
  var isSelected:Boolean;
  var clicks:Int;
  var isDownAtStart:Boolean;
  var isRaycastVisible :Boolean;
  var totalClicks:Int;
}
