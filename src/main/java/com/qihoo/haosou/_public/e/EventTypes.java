package com.qihoo.haosou._public.e;

public class EventTypes {

    public static class Pending {
    }

    public static class Completed {
    }
}
