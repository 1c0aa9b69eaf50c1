package com.selvivex.library.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvivex.library.gson.GsonIgnoreAnnotation;

/**
 * The app's Gson: fields marked with GsonIgnoreAnnotation are left out.
 */
public class GsonUtils {
    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(GsonIgnoreAnnotation.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    public static Gson getDefault() {
        return GSON;
    }

    /** Reads a JSON text (or, for any other value, its JSON form) as the class. */
    public static Object parseJsonWithGson(Object json, Class<?> type) {
        String text = json instanceof String ? (String) json : GSON.toJson(json);
        return GSON.fromJson(text, type);
    }
}
