package com.qihoo.haosou._public.h;

/** The service link AppContext keeps (AppContext.setHelper). */
public class ServiceHelper {
}
