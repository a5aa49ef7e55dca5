/*
 * Gson type token so list elements deserialize as NotificationInfo objects, not maps.
 */
package com.torlaria.mobile.database.homeContent.converters;

import app.api.model.NotificationInfo;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class NotificationTypeToken extends TypeToken<List<NotificationInfo>> {}
