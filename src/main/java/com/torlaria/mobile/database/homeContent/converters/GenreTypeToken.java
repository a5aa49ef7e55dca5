/*
 * Gson type token so list elements deserialize as GenreData objects.
 */
package com.torlaria.mobile.database.homeContent.converters;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.home.GenreData;

class GenreTypeToken extends TypeToken<List<GenreData>> {}
