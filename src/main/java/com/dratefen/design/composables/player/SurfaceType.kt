package com.dratefen.design.composables.player

/**
 * Types for surface views that can be used as output for video rendering.
 */
@MustBeDocumented
@Target(AnnotationTarget.CLASS, AnnotationTarget.TYPE, AnnotationTarget.TYPE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
annotation class SurfaceType
