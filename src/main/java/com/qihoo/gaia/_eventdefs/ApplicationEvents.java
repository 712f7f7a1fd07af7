/*
 * Plain event payload classes passed between the app's components. Each holds public fields set in
 * its constructor and has no behavior; empty classes carry meaning by type alone.
 */
package com.qihoo.gaia._eventdefs;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.qihoo.gaia.view.searchview.SearchParams;

public class ApplicationEvents {

    public static class DrawerCloseEvent {}

    public static class ExitEvent {}

    public static class TabSwitchEvent {
        /**
         * Holds both the name and the position of the tab, so receivers can match either one.
         */
        public TabSwitchEvent(String tab, int index) {
            this.tabName = tab;
            this.tabIndex = index;
        }
        public String tabName;
        public int tabIndex;
    }
    public static class DownloadEvent {
        public String keyword;
        public DownloadEvent(String keyword){
            this.keyword=keyword;
        }
    }
    public static class BookmarkEvent {}
    public static class HistoryClearEvent {}

    public static class ToggleEvent {
        /**
         * Public and mutable, so any receiver can change the value other receivers then see.
         */
        public boolean enabled;
        public ToggleEvent(boolean value) {
            enabled = value;
        }
    }

    public static class TextEvent {
        public TextEvent(String value) {
            this.text = value;
        }
        public String text;
    }

    public static class ActiveEvent {
        public ActiveEvent(boolean value) {
            this.active = value;
        }
        public boolean active;
    }

    public static class TitleUrlEvent {
        public String title;
        public String url;
        public TitleUrlEvent(String t, String u){
            title = t;
            url = u;
        }
    }

    public static class RefreshEvent {}

    public static class ClearCacheEvent {}

    public static class HomeShownEvent {}

    public static class SettingsOpenEvent {}

    public static class NetworkChangeEvent {}

    public static class LogoutEvent {}

    public static class BackPressEvent {}

    public static class PostRunEvent {
        /**
         * Carries a task for the receiver to run; when and on which thread it runs is up to the
         * receiver.
         */
        public Runnable task;
        public PostRunEvent(Runnable r) {
            task = r;
        }
    }


    public static class MenuOpenEvent {}

    public static class ActivityResultEvent {
        public int resultCode;
        public Intent resultData;

        public ActivityResultEvent(int resultCode, Intent intent) {
            this.resultCode = resultCode;
            this.resultData = intent;
        }
    }

    public static class VisibilityEvent {
        /**
         * The false initializer is always overwritten, since the only constructor assigns the
         * value.
         */
        public boolean visible = false;
        public VisibilityEvent(boolean value) {
            visible = value;
        }
    }

    public static class SearchClearEvent {}

    public static class CheckedEvent {
        public boolean checked;

        public CheckedEvent(){
            // The no-argument form means unchecked.
            this(false);
        }

        public CheckedEvent(boolean value) {
            checked = value;
        }
    }

    public static class SelectedEvent {
        public boolean selected;

        public SelectedEvent() {
            // The no-argument form means not selected.
            this(false);
        }

        public SelectedEvent(boolean value) {
            selected = value;
        }
    }

    public static class SearchSuggestionEvent {
        public String title;
        public int searchTypeOrdinal;
        public SearchParams.TabMode source;
        public SearchParams.OpenMode origin;
        public int priority;
        public int position;
        public int width;
        public int height;

        /**
         * This form leaves priority, position, width and height at 0.
         */
        public SearchSuggestionEvent(String title, int searchTypeOrdinal, SearchParams.TabMode source, SearchParams.OpenMode origin) {
            this.title = title;
            this.searchTypeOrdinal = searchTypeOrdinal;
            this.source = source;
            this.origin = origin;
        }

        /**
         * Sets the same four fields as the short form plus layout data for the suggestion.
         */
        public SearchSuggestionEvent(String title, int searchTypeOrdinal, SearchParams.TabMode source, SearchParams.OpenMode origin,int priority, int position, int width, int height) {
            this.title = title;
            this.searchTypeOrdinal = searchTypeOrdinal;
            this.source = source;
            this.origin = origin;

            this.priority = priority;
            this.position = position;
            this.width = width;
            this.height = height;
        }
    }

    public static class TabCloseAllEvent {}

    public static class FragmentRequest {

        public FragmentRequest(Class<? extends Fragment> clazz, boolean addToBackStack) {
            // The short form passes -1 for all four animation ids.
            this(clazz, addToBackStack, -1, -1, -1, -1);
        }
        /**
         * Animation ids are stored in enter, exit, pop-enter, pop-exit order, matching the
         * argument order.
         */
        public FragmentRequest(Class<? extends Fragment> clazz, boolean addToBackStack, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
            this.fragmentClass = clazz;
            this.addToBackStack = addToBackStack;
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
            this.popEnterAnim = popEnterAnim;
            this.popExitAnim = popExitAnim;
        }
        public Class<? extends Fragment> fragmentClass;
        public boolean addToBackStack;
        public int enterAnim;
        public int exitAnim;
        public int popEnterAnim;
        public int popExitAnim;
    }

    /**
     * An empty Fragment subclass that adds nothing to Fragment.
     */
    public static class HomeDefultFragment extends Fragment{

    }

    public static class PageFinished {}

    public static class FocusChangedEvent {
        public boolean enabled;

        public FocusChangedEvent(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Two targets only; a receiver switching on it handles HOME and EXIT.
     */
    public enum  NavTarget {
        HOME, EXIT
    }

    public static enum SearchEngine {HAOSOU,OTHER}


}
