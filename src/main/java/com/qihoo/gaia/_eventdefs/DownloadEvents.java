/*
 * Carries a file's name and url together in one download event.
 */
package com.qihoo.gaia._eventdefs;

/**
 * Events which are used in Downloadpublic.
 */
public class DownloadEvents {
    public static class FileInfo {
        public String name;
        public String url;

        public FileInfo(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }
}
