/*
 * Renaming a constant stops rows stored under its old name from loading.
 */
package com.qihoo.gaia.download;

/**
 * State of a download record; stored by name in the downloadState text column.
 */
public enum DownloadState {
    Pending, Progress, Complete, Error, Pause, Stop
}
