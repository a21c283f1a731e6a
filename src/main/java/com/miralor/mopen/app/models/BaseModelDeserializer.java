package com.miralor.mopen.app.models;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

public class BaseModelDeserializer implements JsonDeserializer<BaseModel> {
    @Override
    public BaseModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
       // typeOfT and context are ignored; the whole tree goes to a new Gson each call.
       return new Gson().fromJson(json,BaseModel.class);
    }
}
