/*
 * Gson type token keeping the CategorySection element type of a list at runtime.
 */
package com.torlaria.mobile.database.homeContent.converters;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.home.CategorySection;

class FeaturesGenreTypeToken extends TypeToken<List<CategorySection>> {}
