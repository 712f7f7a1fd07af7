/*
 * Event payload classes for views, web pages, tabs and search input. Each constructor copies its
 * arguments into public fields, and some supply default values when called with fewer arguments. A
 * few classes have no constructor, and their fields start at Java defaults until a sender assigns
 * them. List and view arguments are stored as the references given.
 */
package com.qihoo.gaia._eventdefs;

import android.view.View;
import android.webkit.WebView;

import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.view.searchview.SearchParams;
import com.qihoo.gaia.view.searchview.SearchType;

import java.util.ArrayList;

public class ViewEvents {

    public static class OpenEvent {}

    public static class ZoomEvent {

        public boolean value;

        public ZoomEvent(boolean value) {
            this.value = value;
        }
    }


    public static class ScrollEvent {}

    public static class BackEvent {}

    public static class ValueEvent {

        /**
         * A boxed Boolean, so the value can also be null as a third state besides true and false.
         */
        public Boolean value;

        public ValueEvent(Boolean value) {
            this.value = value;
        }
    }

    public static class ClearEvent {}

    public static class HideEvent {}

    public static class ShowEvent {}

    public static class PageStateEvent {}

    public static class CloseEvent{}
    public static class ReloadEvent {}

    public static class TitleEvent {

        public String text;

        public TitleEvent(String text) {
            this.text = text;
        }
    }

    public static class WebViewEvent {

        public WebView webView;

        public WebViewEvent(WebView webView) {
            this.webView = webView;
        }
    }

    public static class ResumeEvent {

    }

    public static class KeywordEvent {
        /**
         * No constructor: keyword is null until the sender assigns it.
         */
        public String keyword;
    }

    public static class PageLoadEvent{}

    public static class IndexEvent {
        /**
         * No constructor: index is 0 until the sender assigns it, which looks the same as a real
         * index of 0.
         */
        public int index;
    }


    public static class SearchQueryEvent {
        public String query;
        public SearchParams.TabMode input;
        public SearchParams.OpenMode scope;

        /**
         * The two-argument form sets scope to OpenMode.home.
         */
        public SearchQueryEvent(String query, SearchParams.TabMode input) {
            this(query, input, SearchParams.OpenMode.home);
        }

        public SearchQueryEvent(String query, SearchParams.TabMode input, SearchParams.OpenMode scope) {
            this.query = query;
            this.input = input;
            this.scope = scope;
        }
    }

    public static class SearchInputEvent {
        public String query;
        /**
         * These initializers are always overwritten, because every constructor assigns inputName
         * and position.
         */
        public String inputName = "gaia_app_index_input";
        public int position = 0;
        public SearchParams.TabMode input;
        public SearchParams.OpenMode scope;

        /**
         * Boxed types, left null by the two shorter constructors and set only by the full one.
         */
        public Long timestamp;
        public Boolean flag;
        public String extra;

        public SearchInputEvent(String query, String inputName, int position, SearchParams.TabMode input) {
            // Delegates with OpenMode.home as the scope; timestamp, flag and extra stay null.
            this(query, inputName, position, input, SearchParams.OpenMode.home);
        }

        public SearchInputEvent(String query, String inputName, int position, SearchParams.TabMode input, SearchParams.OpenMode scope) {
            this.query = query;
            this.inputName = inputName;
            this.position = position;
            this.input = input;
            this.scope = scope;
        }

        public SearchInputEvent(String query, String inputName, int position, SearchParams.TabMode input, SearchParams.OpenMode scope, Long timestamp, Boolean flag, String extra) {
            this.query = query;
            this.inputName = inputName;
            this.position = position;
            this.input = input;
            this.scope = scope;
            this.timestamp = timestamp;
            this.flag = flag;
            this.extra = extra;
        }


    }


    public static class TabEvent {

        public boolean enabled;
        public MultitabWebview tab;

        public TabEvent(boolean enabled, MultitabWebview tab) {
            this.enabled = enabled;
            this.tab = tab;
        }
    }

    public static class RefreshTabsEvent {}

    public static class WebViewInfoEvent {
        public WebView webView;
        public String title;
        public String url;
        public int index;

        /**
         * Arguments come in webView, index, title, url order, which differs from the field order;
         * a caller swapping title and url gets no compile error.
         */
        public WebViewInfoEvent(WebView webView, int index, String title, String url) {
            this.title = title;
            this.index = index;
            this.url = url;
            this.webView = webView;
        }
    }

    public static class ErrorEvent {}

    public static class DownloadTaskEvent {

        public String name;
        public String path;

        /**
         * The lists are stored as passed, so later changes the sender makes to them show through
         * this event.
         */
        public ArrayList<String> tags;
        public ArrayList<Integer> ids;

        public DownloadTaskEvent(String name, String path, ArrayList<String> tags, ArrayList<Integer> ids) {
            this.name = name;
            this.path = path;
            this.tags = tags;
            this.ids = ids;
        }
    }

    public static class PayloadEvent {

        /**
         * Untyped, so the receiver must know the actual type before casting.
         */
        public Object payload;

        public PayloadEvent(Object value) {
            this.payload = value;
        }
    }

    public static class ViewVisibilityEvent {

        public View view;
        public boolean visible;

        public ViewVisibilityEvent(View v, boolean visible) {
            this.view = v;
            this.visible = visible;
        }

    }

    public static class SearchHint {

        /**
         * Nothing in this class assigns these fields, so an instance made with new returns null
         * from every getter.
         */
        private String title;
        private String url;
        private String description;
        private String tag;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getDescription() {
            return description;
        }

        public String getTag() {
            return tag;
        }

    }

    public static class SuggestionsEvent {

        public SearchType suggestions;

        public SuggestionsEvent(SearchType suggestions) {
            this.suggestions = suggestions;
        }
    }

    public static class TextInputEvent {

        public String text;

        public TextInputEvent(String text) {
            this.text = text;
        }
    }



    public static class PlaybackEvent {

        public PlaybackAction action;

        public PlaybackEvent(PlaybackAction action) {
            this.action = action;
        }

        /**
         * Two actions only; a receiver switching on it handles PAUSE and RESUME.
         */
        public static enum PlaybackAction {
            PAUSE, RESUME
        }
    }

    public static enum SwipeDirection {
        /**
         * none is the value for neither direction.
         */
        in, out, none
    }

    public static class SwipeEvent {

        public SwipeDirection direction;
        public MultitabWebview tab;

        /**
         * Takes the tab first and the direction second.
         */
        public SwipeEvent(MultitabWebview t, SwipeDirection d) {
            tab = t;
            direction = d;
        }
    }

    public static class SaveEvent {}

    public static class ForwardEvent {}

    public static class StopEvent {}

    public static class FullscreenEvent {
        public boolean enabled;

        public FullscreenEvent(){
            // The no-argument form means fullscreen is off.
            this(false);
        }

        public FullscreenEvent(boolean value) {
            enabled = value;
        }
    }


    public static class NightModeEvent {
        public boolean enabled;

        public NightModeEvent(){
            // The no-argument form means night mode is off.
            this(false);
        }

        public NightModeEvent(boolean value) {
            enabled = value;
        }
    }

    public static enum LoadResult {
        success, failure
    }

    public static class PageOptionsEvent {

        /**
         * All these initializers are overwritten, since the only constructor sets every field,
         * including the 1000 timeout.
         */
        public String title = "";
        public String url = "";
        public String referrer = "";

        public boolean incognito = false;
        public boolean fromExternal = false;

        public int timeout = 1000;
        public boolean enabled = true;

        public PageOptionsEvent(String title, String url, String referrer, boolean incognito, boolean fromExternal, int timeout, boolean enabled) {
            this.title = title;
            this.url = url;
            this.referrer = referrer;
            this.incognito = incognito;
            this.fromExternal = fromExternal;
            this.timeout = timeout;
            this.enabled = enabled;
        }
    }

    public static class ZoomChangeEvent {

        public boolean value;

        public ZoomChangeEvent(boolean value) {
            this.value = value;
        }
    }

    public static class FullscreenChangeEvent {

        public boolean value;

        public FullscreenChangeEvent(boolean value) {
            this.value = value;
        }
    }
}
