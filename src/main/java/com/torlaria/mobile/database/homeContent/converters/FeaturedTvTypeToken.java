/*
 * Gson type token so list elements deserialize as ChannelEntry objects.
 */
package com.torlaria.mobile.database.homeContent.converters;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.home.ChannelEntry;

class FeaturedTvTypeToken extends TypeToken<List<ChannelEntry>> {}
