package com.allen.library.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** Stand-in for com.allen.library.gson.GsonAdapter. */
public class GsonAdapter {
    public static Gson buildGson() {
        // Unlike the library's, no adapters turn empty-string numbers into zero.
        return new GsonBuilder().serializeNulls().create();
    }
}
