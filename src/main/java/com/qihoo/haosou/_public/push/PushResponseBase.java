/*
 * The fields are private, with no setters or constructor arguments, so only reflection-based JSON
 * binding fills them and only the getters read them. Every value, time included, stays a string as
 * sent. toString lists all seven for logging and prints absent ones as "null".
 */
package com.qihoo.haosou._public.push;

/**
 * The header of a push message, as JSON:
 * {"id":..,"ver":"1","module":..,"type":..,"pushid":..,"query":..,"time":"<epoch seconds>","msg":{..}}.
 * PushResponse adds the module's own payload under "msg".
 */
public class PushResponseBase {
    private String id;
    private String ver;
    private String module;
    private String type;
    private String pushid;
    private String query;
    private String time;

    public String getId() {
        return id;
    }

    public String getVer() {
        return ver;
    }

    public String getModule() {
        return module;
    }

    public String getType() {
        return type;
    }

    public String getPushid() {
        return pushid;
    }

    public String getQuery() {
        return query;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "id=" + id + ",ver=" + ver + ",module=" + module + ",type=" + type
                + ",pushid=" + pushid + ",query=" + query + ",time=" + time;
    }

    /**
     * Because of type erasure, binding needs the full parameterized type to give msg a concrete
     * class.
     */
    public static class PushResponse<T> extends PushResponseBase {
        private T msg;

        public T getMsg() {
            return msg;
        }
    }
}
