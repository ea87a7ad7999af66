package com.garlavik.framework.net;

public interface IJsonParser {

    /**
     * 解析Json数据到业务实体
     * @param json json数据
     */
    void parse(String json);

    /**
     * Takes a result code and an error message.
     */
    void onError(int result, String errorMsg);
}
