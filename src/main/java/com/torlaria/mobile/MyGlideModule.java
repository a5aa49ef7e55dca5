/*
 * Declares the app's Glide module, from which Glide's annotation processor generates the app's
 * Glide API.
 */
package com.torlaria.mobile;

@com.bumptech.glide.annotation.GlideModule
public class MyGlideModule extends com.bumptech.glide.module.AppGlideModule {

}
