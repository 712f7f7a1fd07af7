/*
 * Holds one fixed javascript: URL. Loading it into a page adds a single round overlay button,
 * centred on the page's first video element. Clicking the button passes the page's location and
 * title to the plugin object that was injected into the page.
 */
package com.qihoo.gaia.video;

/**
 * Script injected into video site pages: it puts a play button (_qihoo_yingshi_play_btn) over
 * the page's first video that hands the page to the video plugin (qihoo_video_js_obj.playVideo).
 */
public class VideoInjectScript {

    /**
     * The script returns early when the plugin object is missing or the button already exists, so
     * loading it twice adds no second button. left and top add the scroll offsets to the viewport
     * rect and subtract 24, half the 48px size, to centre the button. Example: a 320x180 video at
     * viewport (0,100) with no scroll gives left 136 and top 166.
     */
    private static final String SCRIPT = "javascript:(function(){"
            + "if(!window.qihoo_video_js_obj||document.getElementById('_qihoo_yingshi_play_btn'))return;"
            + "var v=document.getElementsByTagName('video')[0];if(!v)return;"
            + "var b=document.createElement('div');b.id='_qihoo_yingshi_play_btn';b.innerHTML='\u25B6';"
            + "b.style.cssText='position:absolute;z-index:99999;width:48px;height:48px;line-height:48px;"
            + "text-align:center;font-size:32px;color:#fff;background:rgba(0,0,0,.6);border-radius:24px;';"
            + "var r=v.getBoundingClientRect();b.style.left=(r.left+window.scrollX+r.width/2-24)+'px';"
            + "b.style.top=(r.top+window.scrollY+r.height/2-24)+'px';"
            + "b.onclick=function(){window.qihoo_video_js_obj.playVideo(location.href,document.title);};"
            + "document.body.appendChild(b);})();";

    public static String getScript() {
        return SCRIPT;
    }
}
