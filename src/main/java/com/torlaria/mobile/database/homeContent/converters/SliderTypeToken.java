package com.torlaria.mobile.database.homeContent.converters;

import com.google.gson.reflect.TypeToken;

import homemodel.SliderSection;

/**
 * Token for one SliderSection object, not a list of them.
 */
class SliderTypeToken extends TypeToken<SliderSection> {}
