/*
 * Mutable value holder for a face's position, size and in-plane rotation.
 */
package com.dradavex.mcpclub.camera

data class FaceDimension(var x: Float, var y: Float, var width: Float, var height: Float, var eulerZRotation: Float)
