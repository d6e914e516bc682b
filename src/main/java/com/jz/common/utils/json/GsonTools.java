/*
 * Holds one shared Gson instance, which Gson allows many threads to use at once.
 */
package com.jz.common.utils.json;

import com.google.gson.Gson;

public class GsonTools {

    public static final Gson gson = new Gson();

}
