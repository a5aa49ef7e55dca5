package com.torlaria.mobile.database.homeContent.converters;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.api.model.VideoModel;

/**
 * Captures List<VideoModel> so Gson builds typed elements instead of maps.
 */
class VideoTypeToken extends TypeToken<List<VideoModel>> {}
