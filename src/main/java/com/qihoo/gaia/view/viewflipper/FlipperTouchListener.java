/*
 * Turns horizontal flings on the current tab's web view into navigation events when gesture
 * navigation is enabled in settings. On each ACTION_DOWN it takes a snapshot of the web view's
 * horizontal and vertical scroll position by calling View's non-public scroll metrics through
 * reflection. Every event also goes to a GestureDetector, whose fling callback stores a direction
 * code in shared state. On later events of the same gesture, a leftward fling posts a back event
 * only when the page is at its right edge, and a rightward fling posts a history-clear event only
 * when the page is at its left edge.
 */
package com.qihoo.gaia.view.viewflipper;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.browser.foundation.WebViewEx;
import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.intent.DisplayMetricsHolder;
import com.qihoo.gaia.view.scroll.ScrollState;
import com.qihoo.haosou._public.eventbus.QEventBus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FlipperTouchListener implements View.OnTouchListener {

    /**
     * Pixel thresholds shared by all instances and read by the static getFlingDirection; each
     * constructor call overwrites them, and they stay 0 until the first instance is built.
     */
    private static int swipeMinX = 0;
    private static int swipeMinY = 0;

    private GestureDetector gestureDetector;

    /**
     * 0:不处理，1：向左滑动（后退），2：向右滑动，3：向下滑动，4：向上滑动
     */
    private int gestureDirection = 0;

    private Point downPoint = new Point();
    /**
     * Snapshot taken at ACTION_DOWN; the later events of the same gesture are judged against it,
     * not against the live scroll position.
     */
    private ScrollState scrollState;

    public FlipperTouchListener(Context context) {
        float density = DisplayMetricsHolder.getDensity();
        // Converts dp to pixels, e.g. density 2.0 gives swipeMinX 160 and swipeMinY 100.
        swipeMinX = (int) (80.f * density);
        swipeMinY = (int) (density * 50.f);
        gestureDetector = new GestureDetector(context, new FlingListener());
    }

    @Override
    public boolean onTouch(View view, MotionEvent ev) {
        if (AppSettings.isGestureNavigation()) {
            MultitabWebview tab = MultitabWebviewManager.getInstance().getCurrentTab();
            if (tab != null) {
                WebViewEx webView = tab.getWebView();
                if (webView != null) {
                    // The detector must see the event before gestureDirection is checked below, so
                    // that on ACTION_UP onFling has already stored the direction for this gesture.
                    gestureDetector.onTouchEvent(ev);
                    int action = ev.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        // A new gesture starts with no direction; the code from a previous fling
                        // would otherwise trigger navigation again.
                        gestureDirection = 0;
                        scrollState = computeScrollState(webView);
                        downPoint.set((int) ev.getX(), (int) ev.getY());
                    } else if (gestureDirection != 0) {
                        // A page that cannot scroll horizontally reports both edges as true, so
                        // both fling directions qualify; a page in mid-scroll matches neither
                        // branch and keeps the fling for itself.
                        if (scrollState != null && (!scrollState.horizontalScrollable ||
                                (scrollState.horizontalAtStart) ||
                                (scrollState.horizontalAtEnd))) {
                            if (gestureDirection == 1 && scrollState.horizontalAtEnd) {
                                QEventBus.getEventBus().post(new ViewEvents.BackEvent());
                            } else if (gestureDirection == 2 && scrollState.horizontalAtStart) {
                                QEventBus.getEventBus().post(new ApplicationEvents.HistoryClearEvent());
                            }
                        }
                    }
                }
            }
        }
        // Never consumes the event, so the web view still scrolls and handles taps normally.
        return false;
    }

    /**
     * Only overrides onFling; the detector calls it once per gesture, at lift-off.
     */
    class FlingListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            gestureDirection = getFlingDirection(e1, e2,
                    velocityX,
                    velocityY);
            return false;
        }
    }

    /**
     * The horizontal test runs first and needs the vertical drift to stay under two thirds of the
     * horizontal distance. With density 2, dX=-200 and dY=50 gives 50 < 133.3, negative velocity,
     * so 1; dX=200 and dY=150 fails that ratio and falls through to the vertical test, giving 3.
     * Velocity and displacement must agree in sign, otherwise the result is 0.
     */
    public static int getFlingDirection(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        float dX = e2.getX() - e1.getX();
        float dY = e2.getY() - e1.getY();

        float absDx = Math.abs(dX);
        float absDy = Math.abs(e2.getY() - e1.getY());

        if (absDx > swipeMinX && absDy < absDx * 2.0f / 3.0f) {
            if (velocityX > 0 && dX > 0) {
                return 2;
            } else if (velocityX < 0 && dX < 0) {
                return 1;
            }
        }

        if (absDy > swipeMinY) {
            if (velocityY > 0 && dY > 0) {
                return 3;
            } else if (velocityY < 0 && dY < 0) {
                return 4;
            }
        }

        return 0;
    }

    /**
     * Looks the method up on cls itself, so name must be declared there and take no arguments;
     * setAccessible lets protected View methods be called. Any of the caught reflection failures
     * yields 0, which computeScrollState reads as a zero extent or range.
     */
    private int invokeIntMethod(Class cls, Object obj, String name) {
        int ret = 0;
        try {
            Method method = cls.getDeclaredMethod(name, (Class[]) null);
            method.setAccessible(true);
            ret = Integer.class.cast(method.invoke(obj, (Object[]) null)).intValue();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private ScrollState computeScrollState(WebView webView) {
        ScrollState scrollState = new ScrollState();
        int scrollOffsetX = 0;
        int scrollOffsetY = 0;
        int scrollExtentX = 0;
        int scrollExtentY = 0;
        int scrollRangeX = 0;
        int scrollRangeY = 0;

        int verticalScrollbarWidth = 0;
        int horizontalScrollbarHeight = 0;
        // Only the inset and outside styles reserve space; with the overlay styles the scrollbar
        // sizes stay 0.
        int style = webView.getScrollBarStyle();
        // Scrollbars outside the content take up space at the edges
        if (style != View.SCROLLBARS_OUTSIDE_OVERLAY && style != View.SCROLLBARS_INSIDE_OVERLAY) {
            verticalScrollbarWidth = webView.getVerticalScrollbarWidth();
            horizontalScrollbarHeight = invokeIntMethod(View.class, webView, "getHorizontalScrollbarHeight");
        }

        scrollExtentX = invokeIntMethod(View.class, webView, "computeHorizontalScrollExtent");
        scrollExtentY = invokeIntMethod(View.class, webView, "computeVerticalScrollExtent");

        scrollRangeX = invokeIntMethod(View.class, webView, "computeHorizontalScrollRange");
        scrollRangeY = invokeIntMethod(View.class, webView, "computeVerticalScrollRange");

        // When extent equals range the content fits the view, including the case where both calls
        // failed and returned 0.
        if (scrollExtentX != scrollRangeX) {
            scrollState.horizontalScrollable = true;
            scrollOffsetX = invokeIntMethod(View.class, webView, "computeHorizontalScrollOffset");
            // Right edge of the visible window. For example, range 1000, extent 400, offset 600
            // and no scrollbar width gives 1000 >= 1000, so the page is at its right edge.
            int scrollOffsetEnd = scrollOffsetX + scrollExtentX - verticalScrollbarWidth;

            scrollState.horizontalAtStart = scrollOffsetX <= 0;
            scrollState.horizontalAtEnd = scrollOffsetEnd >= scrollRangeX;
        } else {
            scrollState.horizontalScrollable = false;
            scrollState.horizontalAtStart = true;
            scrollState.horizontalAtEnd = true;
        }

        if (scrollExtentY != scrollRangeY) {
            scrollState.verticalScrollable = true;
            scrollOffsetY = invokeIntMethod(View.class, webView, "computeVerticalScrollOffset");
            int scrollOffsetEnd = scrollOffsetY + scrollExtentY - horizontalScrollbarHeight;

            scrollState.verticalAtStart = scrollOffsetY <= 0;
            scrollState.verticalAtEnd = scrollOffsetEnd >= scrollRangeY;
        } else {
            scrollState.verticalScrollable = false;
            scrollState.verticalAtStart = true;
            scrollState.verticalAtEnd = true;
        }

        return scrollState;
    }
}
