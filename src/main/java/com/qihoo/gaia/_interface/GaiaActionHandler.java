package com.qihoo.gaia._interface;

public interface GaiaActionHandler {
    void startDownload(String url, String threadTitle, String hostname);
    void cancel();
    String getName2();
}
