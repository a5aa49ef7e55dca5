/*
 * Gson type token for a single SliderSection object, not for a list.
 */
package com.torlaria.mobile.database.homeContent.converters;

import com.google.gson.reflect.TypeToken;

import app.home.SliderSection;

class SliderTypeToken extends TypeToken<SliderSection> {}
