/*
 * Gson type token for a list of untyped Objects, decoded by Gson's defaults.
 */
package com.torlaria.mobile.database.homeContent.converters;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class TvSeriesTypeToken extends TypeToken<List<Object>> {}
