/*
 * Gson type token so list elements deserialize as EventItem objects.
 */
package com.torlaria.mobile.database.homeContent.converters;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.model.EventItem;

class FootBallTypeToken extends TypeToken<List<EventItem>> {}
