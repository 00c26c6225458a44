/*
 * Supplies Retrofit with a converter that reads each response body with fastjson into the type the
 * call declares.
 */
package com.oblarel.thailand.http.retrofit;

import com.squareup.okhttp.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit.Converter;

/**
 * Makes Retrofit read response bodies with fastjson.
 */
public class FastJsonConverterFactory extends Converter.Factory {

    public static FastJsonConverterFactory create() {
        return new FastJsonConverterFactory();
    }

    @Override
    public Converter<ResponseBody, ?> fromResponseBody(Type type, Annotation[] annotations) {
        // The annotations are ignored; every return type gets a converter built for that exact
        // type.
        return new FastJsonResponseBodyConverter<Object>(type);
    }
}
