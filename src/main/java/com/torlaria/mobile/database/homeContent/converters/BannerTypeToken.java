package com.torlaria.mobile.database.homeContent.converters;

import app.api.model.BannerConfig;

import com.google.gson.reflect.TypeToken;

/**
 * Gson type token for the banner model.
 */
class BannerTypeToken extends TypeToken<BannerConfig> {}
