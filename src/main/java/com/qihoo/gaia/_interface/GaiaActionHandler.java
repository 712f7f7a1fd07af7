/*
 * Lets callers start or cancel a search and read its query text.
 */
package com.qihoo.gaia._interface;

public interface GaiaActionHandler {
    void startSearch(String query, String inputType, String from);
    void cancel();
    String getQueryText();
}
