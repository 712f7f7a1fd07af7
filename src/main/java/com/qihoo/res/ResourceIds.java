/*
 * Mirrors generated R resource ids into six nested holder classes: layouts, view ids, drawables,
 * colors, dimensions and strings. Each constant takes the value of the R entry with the same name,
 * so code can name a resource through ResourceIds. A resource that is renamed or removed in the
 * resource files then fails to compile here. The classes hold no state and have no methods.
 */
package com.qihoo.res;

public final class ResourceIds {
	/**
	 * Layout resource ids for LayoutInflater.inflate or setContentView; each value is an id to
	 * inflate from, not a view.
	 */
	public static final class LayoutRes {
		public static final int qh_mc_layout = R.layout.qh_mc_layout;
		public static final int qh_media_player_plugin_bridge_view = R.layout.qh_media_player_plugin_bridge_view;
		public static final int qh_mediaplayer_bufferingview = R.layout.qh_mediaplayer_bufferingview;
		public static final int qh_mediaplayer_fail = R.layout.qh_mediaplayer_fail;
		public static final int qh_mediaplayer_loadingview = R.layout.qh_mediaplayer_loadingview;
		public static final int qh_player_view = R.layout.qh_player_view;
		public static final int qh_airplay_block = R.layout.qh_airplay_block;
		public static final int qh_airplay_video_view = R.layout.qh_airplay_video_view;
		public static final int qh_fullscreen_layout = R.layout.qh_fullscreen_layout;
		public static final int qh_series_block = R.layout.qh_series_block;
		public static final int qh_video_view_tip = R.layout.qh_video_view_tip;
	}
	
	/**
	 * View ids to pass to findViewById on a view or activity. The lookup returns null when the
	 * current view hierarchy does not contain the id, so each id is only usable inside a layout
	 * that declares it.
	 */
	public static final class IdRes {
		public static final int surface_view = R.id.surface_view;
		public static final int video_view = R.id.video_view;
		public static final int loading = R.id.loading;
		public static final int ctrl_view = R.id.ctrl_view;
		public static final int qh_player_view_stub = R.id.qh_player_view_stub;
		public static final int mediacontroller_file_name = R.id.mediacontroller_file_name;
		public static final int mediacontroller_next = R.id.mediacontroller_next;
		public static final int bridge_view = R.id.bridge_view;
		public static final int qh_lock_top_progress_pb = R.id.qh_lock_top_progress_pb;
		public static final int mediacontroller_bridge_back = R.id.mediacontroller_bridge_back;
		/**
		 * Names such as gesture_volumn and mediacontroller_quality_controler keep the spelling
		 * used in the resource files; changing the spelling here alone would no longer match any R
		 * entry.
		 */
		public static final int gesture_volumn_state = R.id.gesture_volumn_state;
		public static final int status_bar = R.id.status_bar;
		public static final int mediacontroller_skip_ad_btn = R.id.mediacontroller_skip_ad_btn;
		public static final int date_time = R.id.date_time;
		public static final int qh_lock_top_wifi_state = R.id.qh_lock_top_wifi_state;
		public static final int mediacontroller_top_control = R.id.mediacontroller_top_control;
		public static final int battery_level = R.id.battery_level;
		public static final int mediaplayer_bufferingview = R.id.mediaplayer_bufferingview;
		public static final int mediacontroller_top_layout = R.id.mediacontroller_top_layout;
		public static final int airplay_block = R.id.airplay_block;
		public static final int mediacontroller_main_back = R.id.mediacontroller_main_back;
		public static final int mediaplayer_bufferingview_text_pro = R.id.mediaplayer_bufferingview_text_pro;
		public static final int mediacontroller_progress_tv_current = R.id.mediacontroller_progress_tv_current;
		public static final int airplay_video_view = R.id.airplay_video_view;
		public static final int mediacontroller_fail_back = R.id.mediacontroller_fail_back;
		public static final int mediacontroller_progress_tv_total = R.id.mediacontroller_progress_tv_total;
		public static final int mediaplayer_bufferingview_text_speed = R.id.mediaplayer_bufferingview_text_speed;
		public static final int loading_network_fail_img = R.id.loading_network_fail_img;
		public static final int root_view = R.id.root_view;
		public static final int loading_percent = R.id.loading_percent;
		public static final int loading_network_fail_refresh = R.id.loading_network_fail_refresh;
		public static final int loading_rate = R.id.loading_rate;
		public static final int network_fail_view = R.id.network_fail_view;
		public static final int video_series = R.id.video_series;
		public static final int mediacontroller_progress_tv = R.id.mediacontroller_progress_tv;
		public static final int mediacontroller_locked_state = R.id.mediacontroller_locked_state;
		public static final int gesture_volumn = R.id.gesture_volumn;
		public static final int gesture_volumn_img = R.id.gesture_volumn_img;
		public static final int mediacontroller_progress_tv_img = R.id.mediacontroller_progress_tv_img;
		public static final int mediaplayer_buffering_progress = R.id.mediaplayer_buffering_progress;
		public static final int buffering_stub = R.id.buffering_stub;
		public static final int series_block = R.id.series_block;
		public static final int mediacontroller_quality = R.id.mediacontroller_quality;
		public static final int airplay_icon = R.id.airplay_icon;
		public static final int airplay_content = R.id.airplay_content;
		public static final int loading_layout = R.id.loading_layout;

		public static final int mediacontroller_bottom_layout_control = R.id.mediacontroller_bottom_layout_control;

		/**
		 * The quality controls come as one container id plus normal, high and super entries,
		 * declared apart here but read as one group of four ids.
		 */
		public static final int mediacontroller_quality_controler_normal = R.id.mediacontroller_quality_controler_normal;

		public static final int loadingbar = R.id.loadingbar;

		public static final int mediacontroller_quality_controler_super = R.id.mediacontroller_quality_controler_super;

		/**
		 * The volume entries split into the button, its layout, the controller, its seekbar and
		 * its text, each a separate id in the same hierarchy.
		 */
		public static final int mediacontroller_volumn = R.id.mediacontroller_volumn;
		public static final int mediacontroller_seekbar = R.id.mediacontroller_seekbar;
		public static final int mediacontroller_volume_controler_seekbar = R.id.mediacontroller_volume_controler_seekbar;
		public static final int mediacontroller_bottom_seekbar = R.id.mediacontroller_bottom_seekbar;
		public static final int mediacontroller_continuous_play = R.id.mediacontroller_continuous_play;
		public static final int mediacontroller_series = R.id.mediacontroller_series;
		public static final int mediacontroller_quality_controler_high = R.id.mediacontroller_quality_controler_high;
		public static final int mediacontroller_quality_controler = R.id.mediacontroller_quality_controler;
		public static final int mediacontroller_network_speed = R.id.mediacontroller_network_speed;
		public static final int mediacontroller_play_pause = R.id.mediacontroller_play_pause;
		public static final int airplay_info = R.id.airplay_info;
		public static final int mediacontroller_bottom_layout = R.id.mediacontroller_bottom_layout;
		public static final int mediacontroller_airplay = R.id.mediacontroller_airplay;
		public static final int mediacontroller_clarity = R.id.mediacontroller_clarity;
		public static final int mediacontroller_continuous_controler = R.id.mediacontroller_continuous_controler;
		public static final int mediacontroller_continuous_controler_none = R.id.mediacontroller_continuous_controler_none;
		public static final int mediacontroller_continuous_controler_normal = R.id.mediacontroller_continuous_controler_normal;
		public static final int mediacontroller_lock_btn = R.id.mediacontroller_lock_btn;
		public static final int mediacontroller_time_current = R.id.mediacontroller_time_current;
		public static final int mediacontroller_time_total = R.id.mediacontroller_time_total;
		public static final int mediacontroller_volume_controler = R.id.mediacontroller_volume_controler;
		public static final int mediacontroller_volume_controler_text = R.id.mediacontroller_volume_controler_text;
		public static final int mediacontroller_volumn_layout = R.id.mediacontroller_volumn_layout;
		public static final int video_airplay = R.id.video_airplay;
	}
	
	/**
	 * Drawable resource ids for Resources.getDrawable or ImageView.setImageResource. Several come
	 * as a plain, a pressed and a selector entry sharing one stem, such as qh_back,
	 * qh_back_pressed and qh_back_selector.
	 */
	public static final class DrawableRes {
        public static final int qh_airplay_icon = R.drawable.qh_airplay_icon;
        public static final int qh_airplay_btn = R.drawable.qh_airplay_btn;
        public static final int qh_airplay_btn_press = R.drawable.qh_airplay_btn_press;
        public static final int qh_back = R.drawable.qh_back;
        public static final int qh_back_selector = R.drawable.qh_back_selector;
        public static final int qh_back_pressed = R.drawable.qh_back_pressed;
        public static final int qh_btn_selector = R.drawable.qh_btn_selector;
        public static final int qh_btn_bg_pressed = R.drawable.qh_btn_bg_pressed;
        public static final int qh_volume_bar_bg = R.drawable.qh_volume_bar_bg;
        public static final int qh_media_buffering = R.drawable.qh_media_buffering;
        /**
         * Six battery drawables with suffixes 0, 5, 25, 50, 75 and 100, listed in text order
         * rather than numeric order. Code that picks one from a battery percentage must map that
         * value onto these six names itself, since no in-between entries exist.
         */
        public static final int qh_media_player_battery_0 = R.drawable.qh_media_player_battery_0;
        public static final int qh_media_player_battery_100 = R.drawable.qh_media_player_battery_100;
        public static final int qh_media_player_battery_25 = R.drawable.qh_media_player_battery_25;
        public static final int qh_media_player_battery_5 = R.drawable.qh_media_player_battery_5;
        public static final int qh_media_player_battery_50 = R.drawable.qh_media_player_battery_50;
        public static final int qh_media_player_battery_75 = R.drawable.qh_media_player_battery_75;
        public static final int qh_media_loading = R.drawable.qh_media_loading;
        public static final int qh_mediacontroller_battery = R.drawable.qh_mediacontroller_battery;
        public static final int qh_mediacontroller_lock = R.drawable.qh_mediacontroller_lock;
        public static final int qh_mediacontroller_lock_pressed = R.drawable.qh_mediacontroller_lock_pressed;
        public static final int qh_mediacontroller_lock_selector = R.drawable.qh_mediacontroller_lock_selector;
        //gesture, volumn
        public static final int qh_mediacontroller_gesture_volumn = R.drawable.qh_mediacontroller_gesture_volumn;
        public static final int qh_mediacontroller_gesture_mute = R.drawable.qh_mediacontroller_gesture_mute;
        /**
         * Eleven numbered gesture volume drawables with suffixes 0 through 10, listed in text
         * order (0, 1, 10, 2 … 9). A caller turning a volume into an image has exactly these
         * eleven steps, plus the separate mute entry above.
         */
        public static final int qh_mediacontroller_gesture_volumn_0 = R.drawable.qh_mediacontroller_gesture_volumn_0;
        public static final int qh_mediacontroller_gesture_volumn_1 = R.drawable.qh_mediacontroller_gesture_volumn_1;
        public static final int qh_mediacontroller_gesture_volumn_10 = R.drawable.qh_mediacontroller_gesture_volumn_10;
        public static final int qh_mediacontroller_gesture_volumn_2 = R.drawable.qh_mediacontroller_gesture_volumn_2;
        public static final int qh_mediacontroller_gesture_volumn_3 = R.drawable.qh_mediacontroller_gesture_volumn_3;
        public static final int qh_mediacontroller_gesture_volumn_4 = R.drawable.qh_mediacontroller_gesture_volumn_4;
        public static final int qh_mediacontroller_gesture_volumn_5 = R.drawable.qh_mediacontroller_gesture_volumn_5;
        public static final int qh_mediacontroller_gesture_volumn_6 = R.drawable.qh_mediacontroller_gesture_volumn_6;
        public static final int qh_mediacontroller_gesture_volumn_7 = R.drawable.qh_mediacontroller_gesture_volumn_7;
        public static final int qh_mediacontroller_gesture_volumn_8 = R.drawable.qh_mediacontroller_gesture_volumn_8;
        public static final int qh_mediacontroller_gesture_volumn_9 = R.drawable.qh_mediacontroller_gesture_volumn_9;
        public static final int qh_mediacontroller_mute = R.drawable.qh_mediacontroller_mute;
        public static final int qh_mediacontroller_mute_pressed = R.drawable.qh_mediacontroller_mute_pressed;
        /**
         * Play and pause each have a plain, a pressed and a selector entry, so a button that swaps
         * state switches between the two selector ids.
         */
        public static final int qh_mediacontroller_pause = R.drawable.qh_mediacontroller_pause;
        public static final int qh_mediacontroller_pause_pressed = R.drawable.qh_mediacontroller_pause_pressed;
        public static final int qh_mediacontroller_loading = R.drawable.qh_mediacontroller_loading;
        public static final int qh_mediacontroller_pause_selector = R.drawable.qh_mediacontroller_pause_selector;
        public static final int qh_mediacontroller_play_selector = R.drawable.qh_mediacontroller_play_selector;
        public static final int qh_mediacontroller_refresh = R.drawable.qh_mediacontroller_refresh;
        public static final int qh_mediacontroller_play = R.drawable.qh_mediacontroller_play;
        public static final int qh_mediacontroller_play_pressed = R.drawable.qh_mediacontroller_play_pressed;
        public static final int qh_mediacontroller_progress_drawable = R.drawable.qh_mediacontroller_progress_drawable;
        public static final int qh_mediacontroller_progress_selector = R.drawable.qh_mediacontroller_progress_selector;
        public static final int qh_mediacontroller_progress_loaded = R.drawable.qh_mediacontroller_progress_loaded;
        public static final int qh_mediacontroller_progress_volumn = R.drawable.qh_mediacontroller_progress_volumn;
        public static final int qh_mediacontroller_progress_volumn_bg = R.drawable.qh_mediacontroller_progress_volumn_bg;
        public static final int qh_mediacontroller_progress_bg = R.drawable.qh_mediacontroller_progress_bg;
        /**
         * The two drag tip drawables are separate ids for the backward and forward directions; the
         * caller chooses one by the sign of the drag.
         */
        public static final int qh_mediacontroller_progressbar_dragtip_backward = R.drawable.qh_mediacontroller_progressbar_dragtip_backward;
        public static final int qh_mediacontroller_progressbar_dragtip_forward = R.drawable.qh_mediacontroller_progressbar_dragtip_forward;
        public static final int qh_mediacontroller_volumn = R.drawable.qh_mediacontroller_volumn;
        public static final int qh_mute_selector = R.drawable.qh_mute_selector;
        public static final int qh_mediacontroller_volumn_pressed = R.drawable.qh_mediacontroller_volumn_pressed;
        public static final int qh_mediacontroller_unlock_selector = R.drawable.qh_mediacontroller_unlock_selector;
        public static final int qh_mediacontroller_unlock = R.drawable.qh_mediacontroller_unlock;
        public static final int qh_mediacontroller_unlock_pressed = R.drawable.qh_mediacontroller_unlock_pressed;
        public static final int qh_next = R.drawable.qh_next;
        public static final int qh_progress_volumn_drawable = R.drawable.qh_progress_volumn_drawable;
        public static final int qh_thumb_selector = R.drawable.qh_thumb_selector;
        public static final int qh_mediacontroller_thumb = R.drawable.qh_mediacontroller_thumb;
        public static final int qh_mediacontroller_thumb_pressed = R.drawable.qh_mediacontroller_thumb_pressed;
        public static final int qh_thumb_volumn_selector = R.drawable.qh_thumb_volumn_selector;
        public static final int qh_mediacontroller_thumb_volumn = R.drawable.qh_mediacontroller_thumb_volumn;
        public static final int qh_mediacontroller_thumb_volumn_pressed = R.drawable.qh_mediacontroller_thumb_volumn_pressed;
        //level and wifi
        public static final int qh_volumn_level_selector = R.drawable.qh_volumn_level_selector;
        public static final int qh_volumn_selector = R.drawable.qh_volumn_selector;
        public static final int qh_wifi_level_selector = R.drawable.qh_wifi_level_selector;
        /**
         * Five wifi level drawables with suffixes 0 to 4; qh_wifi_level_selector, listed above
         * them, is a separate id from all five.
         */
        public static final int qh_wifi_level_0 = R.drawable.qh_wifi_level_0;
        public static final int qh_wifi_level_1 = R.drawable.qh_wifi_level_1;
        public static final int qh_wifi_level_2 = R.drawable.qh_wifi_level_2;
        public static final int qh_wifi_level_3 = R.drawable.qh_wifi_level_3;
        public static final int qh_wifi_level_4 = R.drawable.qh_wifi_level_4;
        public static final int qh_mediacontroller_skip_ad = R.drawable.qh_mediacontroller_skip_ad;
        public static final int tip_bg = R.drawable.tip_bg;
	}
	
	/**
	 * Color resource ids. Each int is an id, so it has to be resolved through Resources.getColor
	 * or a ColorStateList lookup before use as a color value.
	 */
	public static final class ColorRes {
		public static final int black = R.color.black;
		public static final int transparent = R.color.transparent;
		public static final int white_alpha60 = R.color.white_alpha60;
		public static final int yellow_text = R.color.yellow_text;
		public static final int video_buffering = R.color.video_buffering;
		public static final int video_loading = R.color.video_loading;
		public static final int video_loading_background = R.color.video_loading_background;
		public static final int text_green = R.color.text_green;
		public static final int volumn_seek_normal = R.color.volumn_seek_normal;
		public static final int progress_tv_current = R.color.progress_tv_current;
		public static final int progress_tv_total = R.color.progress_tv_total;
        /**
         * The time and file name colors are kept as separate ids for the top bar and the progress
         * labels, even where they may resolve to the same value.
         */
        public static final int top_file_name = R.color.top_file_name;
        public static final int top_time = R.color.top_time;
        public static final int current_time = R.color.current_time;
        public static final int total_time = R.color.total_time;
        public static final int controls_background = R.color.controls_background;
        public static final int series = R.color.series;
        public static final int series_select = R.color.series_select;
        public static final int series_item_selector = R.color.series_item_selector;
        public static final int media_control_btn_text_selector = R.color.media_control_btn_text_selector;
	}
	
	/**
	 * Dimension resource ids. Resources.getDimensionPixelSize turns one into pixels for the
	 * current screen density; the int here is only the id.
	 */
	public static final class DimenRes {
        public static final int media_cpb_stroke_width = R.dimen.media_cpb_stroke_width;
        public static final int video_bottom_bar_height = R.dimen.video_bottom_bar_height;
        public static final int continuous_controller = R.dimen.continuous_controller;
        public static final int series = R.dimen.series;
        public static final int quality_controller = R.dimen.quality_controller;
	}
	
	/**
	 * String resource ids for Context.getString or TextView.setText(int). The text itself and any
	 * translations live in the string resources, not in this class.
	 */
	public static final class StringRes {
        public static final int qh_video_back = R.string.qh_video_back;
        public static final int qh_video_loading = R.string.qh_video_loading;
        public static final int qh_video_loading_slow = R.string.qh_video_loading_slow;
        public static final int player_progress_tv_split = R.string.player_progress_tv_split;
        public static final int loading_network_fail = R.string.loading_network_fail;
        public static final int loading_network_refresh = R.string.loading_network_refresh;
        public static final int locked_state = R.string.locked_state;
        public static final int volumn_mute = R.string.volumn_mute;
        public static final int continuous_play = R.string.continuous_play;
        public static final int continuous_play_normal = R.string.continuous_play_normal;
        public static final int continuous_play_none = R.string.continuous_play_none;
        public static final int series = R.string.series;
        public static final int quality = R.string.quality;
        public static final int quality_high = R.string.quality_high;
        public static final int quality_normal = R.string.quality_normal;
        public static final int quality_super = R.string.quality_super;
        public static final int airplay_info = R.string.airplay_info;
        public static final int airplay_tip = R.string.airplay_tip;
	}
}
