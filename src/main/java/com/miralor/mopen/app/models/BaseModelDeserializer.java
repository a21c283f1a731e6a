package com.miralor.mopen.app.models;

import java.lang.reflect.Type;

import unnamed.aq;
import unnamed.at;
import unnamed.au;
import unnamed.av;

public class BaseModelDeserializer implements au<BaseModel> {
    @Override
    public BaseModel deserialize(av json, Type typeOfT, at context) {
       // typeOfT and context are ignored; the whole tree goes to a new aq each call.
       return new aq().a(json,BaseModel.class);
    }
}
