/*
 * Defines the payload types that browser components send to one another as events. Classes with
 * fields are plain carriers whose public values are set through the constructor or assigned
 * directly. Classes with no fields signal an action by their type alone. Tab, history and web view
 * events hold references to live objects such as MultitabWebview and WebView, so receivers work on
 * the sender's instances. The search events default their back target to OpenMode.home when the
 * shorter constructor is used.
 */
package com.qihoo.gaia._eventdefs;

import android.view.View;
import android.webkit.WebView;

import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.gaia.view.searchview.SearchType;

import java.util.ArrayList;

/**
 * Events which are used in Browserpublic.
 */
public class BrowserEvents {

    /**
     * Scroll position
     */
    public static class ScrollPosition {
        /**
         * No constructor, so senders assign position directly after creating the event.
         */
        public int position;
    }

    /**
     * Clear session flag
     */
    public static class ClearSession {
    }

    /**
     * Identifies the page by url only; the field is assigned directly.
     */
    public static class IconUpdated {
        public String url;
    }

    /**
     * Marker events: they carry no data, and receivers act on the class alone.
     */
    public static class ReloadEvent {
    }

    public static class LoadEvent {
    }

    /**
     * Handle progress update
     */
    public static class PageEvent {
    }

    /**
     * Update progress bar with current loading progress
     */
    public static class ShowProgress {
        public boolean show;

        public ShowProgress(boolean show) {
            this.show = show;
        }
    }

    /**
     * Homepage event
     */
    public static class NavEvent {
    }

    public static class ResumeEvent {
    }

    /**
     * Show or hide URL input field
     */
    public static class AddressBarToggled {
        public boolean show;

        public AddressBarToggled(boolean show) {
            this.show = show;
        }
    }

    /**
     * ScrollToggled for nav
     */
    public static class ScrollToggled {
        public boolean enabled;

        public ScrollToggled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Configuration parameters for tab add
     */
    public static class TabConfig {
        /**
         * These initial values are always replaced, because the only constructor assigns every
         * field. Callers must therefore pass limit and visible explicitly.
         */
        public String name = "";
        public String title = "";
        public String url = "";
        /**
         * Whether tab can be pinned
         */
        public boolean pinned = false;
        /**
         * Whether tab can be closed
         */
        public boolean closeable = false;
        /**
         * Limit of tabs, default 1000
         */
        public int limit = 1000;
        /**
         * Whether tab is visible
         */
        public boolean visible = true;

        public TabConfig(String name, String title, String url, boolean pinned, boolean closeable, int limit, boolean visible) {
            this.name = name;
            this.title = title;
            this.url = url;
            this.pinned = pinned;
            this.closeable = closeable;
            this.limit = limit;
            this.visible = visible;
        }
    }

    /**
     * New item added to history
     */
    public static class HistoryUpdated {
        public String title;
        public String url;
        /**
         * Both lists are stored as the same references, so later changes by the sender show
         * through to receivers.
         */
        public ArrayList<String> keywords;
        public ArrayList<Integer> counts;

        public HistoryUpdated(String title, String url, ArrayList<String> keywords, ArrayList<Integer> counts) {
            this.title = title;
            this.url = url;
            this.keywords = keywords;
            this.counts = counts;
        }
    }

    /**
     * Pause web page
     */
    public static class PlaybackRequest {
        /**
         * Receivers read state to decide whether to pause or resume playback.
         */
        public enum PlaybackState {PAUSE, RESUME}

        public PlaybackState state;

        public PlaybackRequest(PlaybackState state) {
            this.state = state;
        }
    }

    /**
     * Update UI for add or delete tab
     */
    public static class MultiTabSwitch {
        public boolean animate;
        /**
         * Holds the tab view object itself, not an index into a tab list.
         */
        public MultitabWebview page;

        public MultiTabSwitch(boolean animate, MultitabWebview page) {
            this.animate = animate;
            this.page = page;
        }
    }

    /**
     * URL input view shown or hidden
     */
    public static class SearchViewShown {
        public SearchType type;

        public SearchViewShown(SearchType type) {
            this.type = type;
        }
    }

    /**
     * URL request
     */
    public static class UrlRequest {
        public String url;

        public UrlRequest(String url) {
            this.url = url;
        }
    }

    /**
     * Direction values for TabAnimation. none is an explicit choice, distinct from leaving the
     * field null.
     */
    public static enum AnimDirection {
        in, out, none
    }

    /**
     * Tab animation
     */
    public static class TabAnimation {
        /**
         * The animated tab is held by reference; direction picks in, out or none.
         */
        public MultitabWebview tab;
        public AnimDirection direction;

        public TabAnimation(MultitabWebview tab, AnimDirection direction) {
            this.tab = tab;
            this.direction = direction;
        }
    }

    /**
     * Page title changed
     */
    public static class TitleChanged {
        public String title;

        public TitleChanged(String title) {
            this.title = title;
        }
    }

    /**
     * Webview is ready
     */
    public static class WebViewReady {
        /**
         * A live WebView reference, usable only while that view still exists.
         */
        public WebView webView;

        public WebViewReady(WebView webView) {
            this.webView = webView;
        }
    }

    /**
     * Result of operation, which is reused
     */
    public static enum OpResult {
        success,
        failure
    }

    public static class DownloadDone {
    }

    /**
     * Share info
     */
    public static class ShareInfo {
        /**
         * Only getters are exposed, so code outside this class cannot change these values.
         */
        private String title;

        private String url;
        private String iconUrl;
        private String summary;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getSummary() {
            return summary;
        }
    }

    /**
     * Webview loads page
     */
    public static class WebViewLoad {
        public WebView webView;
        public String url;
        public String title;
        public int progress;

        /**
         * The parameter order differs from the field order: progress comes before url and title.
         * Mixing up the two strings compiles silently.
         */
        public WebViewLoad(WebView webView, int progress, String url, String title) {
            this.url = url;
            this.progress = progress;
            this.title = title;
            this.webView = webView;
        }
    }

    public static class ObjectEvent {
        /**
         * An untyped payload: receivers must cast value to whatever type the sender put in.
         */
        public Object value;

        public ObjectEvent(Object obj) {
            this.value = obj;
        }
    }

    public static class SyncRequest {
    }

    /**
     * Pairs a view with the visibility it should take, letting one event type serve any view.
     */
    public static class ViewVisibility {
        public View view;
        public boolean visible;

        public ViewVisibility(View view, boolean visible) {
            this.view = view;
            this.visible = visible;
        }
    }

    public static class HideSearch {
    }

    public static class ShowSearch {
    }

    public static class LoginRequest {
    }

    public static class StopEvent {
    }

    public static class BackEvent {
    }

    public static class KeyboardToggled {
        public boolean visible;

        /**
         * The no-argument form means the keyboard is hidden (visible = false).
         */
        public KeyboardToggled() {
            this(false);
        }

        public KeyboardToggled(boolean visible) {
            this.visible = visible;
        }
    }

    public static class KeyboardShown {
        public boolean shown;

        /**
         * The no-argument form gives shown = false.
         */
        public KeyboardShown() {
            this(false);
        }

        public KeyboardShown(boolean shown) {
            this.shown = shown;
        }
    }

    /**
     * Configuration parameters for search
     */
    public static class SearchInput {
        public String query;
        public String inputId;
        public int mode;
        /**
         * Holds a TabMode value despite the field name.
         */
        public SearchParams.TabMode openType;

        public SearchParams.OpenMode backTarget;

        /**
         * The shorter form sets backTarget to OpenMode.home.
         */
        public SearchInput(String query, String inputId, int mode, SearchParams.TabMode openType) {
            this(query, inputId, mode, openType, SearchParams.OpenMode.home);
        }

        public SearchInput(String query, String inputId, int mode, SearchParams.TabMode openType, SearchParams.OpenMode backTarget) {
            this.query = query;
            this.inputId = inputId;
            this.mode = mode;
            this.openType = openType;
            this.backTarget = backTarget;
        }

        {
            // This initializer runs before the constructor body, so both constructors always
            // overwrite these values with their arguments, even a null inputId.
            inputId = "gaia_app_index_input";
            mode = 0;
        }
    }

    /**
     * Input text in search view is changed.
     */
    public static class SearchTextChanged {
        public String text;
        public SearchParams.TabMode openType;
        public SearchParams.OpenMode backTarget;

        /**
         * The shorter form sets backTarget to OpenMode.home, matching SearchInput.
         */
        public SearchTextChanged(String text, SearchParams.TabMode openType) {
            this(text, openType, SearchParams.OpenMode.home);
        }

        public SearchTextChanged(String text, SearchParams.TabMode openType, SearchParams.OpenMode backTarget) {
            this.text = text;
            this.openType = openType;
            this.backTarget = backTarget;
        }
    }
}
