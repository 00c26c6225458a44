/*
 * Converts a Retrofit response body into an object of the type fixed at construction, by reading
 * the body as text and parsing it with FastJson.
 */
package com.oblarel.thailand.http.retrofit;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.lang.reflect.Type;

import retrofit.Converter;

public class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {

    private Type type;

    FastJsonResponseBodyConverter(Type type) {
        this.type = type;
    }
    @Override
    public T convert(ResponseBody value) throws IOException {
        return parseBody(value);
    }

    public T parseBody(ResponseBody response) throws IOException {
        // Reads the whole body into memory as one string.
        String body = response.string();
        return JSON.parseObject(body, type);
    }
}
