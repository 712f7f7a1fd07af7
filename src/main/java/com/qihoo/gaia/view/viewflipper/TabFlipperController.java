/*
 * Switches the visible web view in the browser fragment's content flipper, animating the change
 * when gesture navigation is on. A lazily created singleton is bound to one fragment by attach,
 * which installs the fling listener and registers with the event bus for the onEventMainThread
 * handlers. switchWebInstance appends the new view after the shown one, flips to it and removes
 * the old one. The tab-event path flips to a mask view instead; when its in-animation ends, the
 * shared holder is posted, and the holder handler removes the mask 500 ms later. canSwitch is
 * false while any in-animation started here runs, and tab events arriving then are dropped.
 */
package com.qihoo.gaia.view.viewflipper;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;

import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.activity.BaseActivity;
import com.qihoo.gaia.browser.multitab.MultitabWebview;
import com.qihoo.gaia.browser.multitab.MultitabWebviewManager;
import com.qihoo.gaia.browser.multitab.ui.BrowserFragment;
import com.qihoo.gaia.browser.ui.WebViewBaseUI;
import com.qihoo.gaia.config.AppSettings;
import com.qihoo.gaia.intent.FormatUtils;
import com.qihoo.gaia.view.searchview.BrowserSearchViewResult;
import com.qihoo.gaia.view.searchview.SearchType;
import com.qihoo.haosou._public.event.Events.ThemeChangedEvent;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

public class TabFlipperController {

    /**
     * Created on first getInstance call and kept for the process; attach must run before any
     * method that reads fragment.
     */
    private static TabFlipperController instance;

    private BrowserFragment fragment;

    private View maskView;

    /**
     * Cleared when an in-animation starts and set again when it ends.
     */
    private boolean canSwitch = true;

    /**
     * One holder reused as the event posted after every tab-event animation, and cleared by its
     * handler.
     */
    private WebViewHolder webViewHolder = new WebViewHolder();


    public static TabFlipperController getInstance() {
        if (instance == null) {
            instance = new TabFlipperController();
        }
        return instance;
    }

    public void attach(BrowserFragment fragment) {
        this.fragment = fragment;
        // The listener is built with the fragment's activity as its GestureDetector context.
        this.fragment.getContentViewFlipper().setDelegatedOntouch(new FlipperTouchListener(this.fragment.getActivity()));
        QEventBus.getEventBus().registerSticky(this);
    }

    public void detach() {
        // The fragment reference is kept, so later calls still reach the old fragment.
        QEventBus.getEventBus().unregister(this);
    }

    /**
     * 切换WEB实例
     */
    public void switchWebInstance(MultitabWebview webview, final ViewEvents.SwipeDirection direction) {

        final GetTouchEventViewFlipper flipper = this.fragment.getContentViewFlipper();
        BrowserSearchViewResult result = this.fragment.getSearchViewResult();
        if (flipper != null) {
            int count = flipper.getChildCount();
            // A null or Others search type clears the hint instead of keeping the previous tab's
            // hint.
            if (webview.getSearchType() != null && webview.getSearchType() != SearchType.Others) {
                result.setHint(FormatUtils.getSearchHint(webview.getSearchType()));
            } else {
                result.setHint("");
            }

            WebViewBaseUI webView = webview.getWebViewUI();
            if (webView != null) {
                if (count == 0) {
                    LogUtil2.trace("FunctionTracer", "switchWebInstance, childCount==0, addView");
                    ViewParent parent = webView.getParent();
                    // Android views can have only one parent, so the web view is detached from
                    // wherever it sits before addView.
                    if (parent != null && parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(webView);
                    }
                    LogUtil2.debug("lxh", "switchWebInstance" + webview.getQuery());
                    fragment.showLabels(webview.getQuery());
                    flipper.addView(webView);
                } else {
                    // The new view is appended after this child, and showNext then moves to it.
                    final View lastChild = flipper.getChildAt(flipper.getChildCount() - 1);
                    // When the target is already the last child the flipper is left untouched.
                    if (lastChild != webView) {
                        ViewParent parent = webView.getParent();
                        if (parent != null && parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(webView);
                        }
                        fragment.showLabels(webview.getQuery());
                        flipper.addView(webView);
                        ViewEvents.SwipeDirection swipeDirection = direction;
                        // Turning gesture navigation off turns every switch into an instant one.
                        if (!AppSettings.isGestureNavigation()) {
                            swipeDirection = ViewEvents.SwipeDirection.none;
                        }
                        if (swipeDirection == ViewEvents.SwipeDirection.in) {
                            flipper.setOutAnimation(fragment.getActivity(), R.anim.stack_push);//之前的WebView动画滑出
                            flipper.setInAnimation(fragment.getActivity(), R.anim.slide_right_in);//新建的WebView动画滑入
                            flipper.showNext();
                            // The listener is attached after showNext on the same in-animation
                            // that was just set.
                            flipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(final Animation animation) {
                                    canSwitch = false;
                                }

                                @Override
                                public void onAnimationEnd(final Animation animation) {
                                    // Animations are cleared so the removal below and later adds
                                    // run without them, and removing the old child leaves the new
                                    // view alone in the flipper.
                                    canSwitch = true;
                                    flipper.setOutAnimation(null);
                                    flipper.setInAnimation(null);
                                    flipper.removeView(lastChild);
                                }

                                @Override
                                public void onAnimationRepeat(final Animation animation) {
                                }
                            });
                        } else if (swipeDirection == ViewEvents.SwipeDirection.out) {
                            ///这里与'in'快刚好相反
                            flipper.setOutAnimation(fragment.getActivity(), R.anim.slide_right_out);
                            // The same flip as the 'in' branch, with the slide-out and stack-pop
                            // animations.
                            flipper.setInAnimation(fragment.getActivity(), R.anim.stack_pop);
                            flipper.showNext();
                            flipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(final Animation animation) {
                                    canSwitch = false;
                                }

                                @Override
                                public void onAnimationEnd(final Animation animation) {
                                    canSwitch = true;
                                    flipper.setOutAnimation(null);
                                    flipper.setInAnimation(null);
                                    flipper.removeView(lastChild);
                                }

                                @Override
                                public void onAnimationRepeat(final Animation animation) {
                                }
                            });
                        } else if (swipeDirection == ViewEvents.SwipeDirection.none) {
                            flipper.setOutAnimation(null);
                            flipper.setInAnimation(null);
                            flipper.showNext();
                            // Without animations the old view can be removed at once.
                            flipper.removeView(lastChild);
                        }
                    }
                }
            }
        }
    }

    public void onEventMainThread(final ViewEvents.TabEvent event) {
        // Events arriving while a switch animation runs are dropped, not queued.
        if (event != null && event.tab != null && canSwitch && event.tab.getWebViewUI() != null) {
            final GetTouchEventViewFlipper flipper = fragment.getContentViewFlipper();

            final WebViewBaseUI webView = event.tab.getWebViewUI();

            View maskView = getMaskView();
            ViewParent parent = maskView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(maskView);
            }
            // The mask goes last, so showNext below flips from the current view to the mask.
            flipper.addView(maskView);

            // enabled selects the same animation pair as the 'out' direction in switchWebInstance,
            // otherwise the 'in' pair.
            if (event.enabled) {
                flipper.setOutAnimation(fragment.getActivity(), R.anim.slide_right_out);
                flipper.setInAnimation(fragment.getActivity(), R.anim.stack_pop);
            } else {
                flipper.setOutAnimation(fragment.getActivity(), R.anim.stack_push);
                flipper.setInAnimation(fragment.getActivity(), R.anim.slide_right_in);
            }
            flipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    canSwitch = false;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    canSwitch = true;
                    // The event's web view is not added to the flipper here; it only travels in
                    // the shared holder to the handler below.
                    QEventBus.getEventBus().post(webViewHolder.setWebView(webView));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            flipper.showNext();
        }
    }

    /**
     * Reached through the holder posted at the end of the tab-event animation; a holder whose web
     * view is already cleared is ignored.
     */
    public void onEventMainThread(final WebViewHolder holder) {
        final GetTouchEventViewFlipper flipper = fragment.getContentViewFlipper();
        if (holder != null && flipper != null) {
            if (holder.webView != null) {
                // After 500 ms the holder is cleared, the animations are reset and the mask is
                // removed, so the view that was shown before the mask is visible again.
                flipper.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.clear();
                        flipper.setOutAnimation(null);
                        flipper.setInAnimation(null);
                        flipper.removeView(maskView);
                    }
                }, 500);
            }
        }
    }

    /**
     * 页面主题改变
     */
    public void onEventMainThread(final ThemeChangedEvent event) {
        if (event != null) {
            GetTouchEventViewFlipper flipper = fragment.getContentViewFlipper();
            TypedArray appTheme = fragment.getActivity().getTheme()
                    .obtainStyledAttributes(R.styleable.nightTheme);
            // Reads the resource at index 30 of the nightTheme attribute array; 0 means unset, and
            // then neither background changes.
            int colorRes = appTheme.getResourceId(30, 0);
            if (colorRes != 0) {
                if (maskView != null) {
                    LogUtil2.info("mFlipperMask set background color: " + fragment.getResources().getColor(colorRes));
                    // The mask is only recoloured if it has been built; a later rebuild in
                    // getMaskView uses the dialog background attribute instead.
                    maskView.setBackgroundColor(fragment.getResources().getColor(colorRes));
                }
                LogUtil2.info("mViewFlipper set background color: " + fragment.getResources().getColor(colorRes));
                flipper.setBackgroundColor(fragment.getResources().getColor(colorRes));
            }
            // TypedArray objects have to be recycled once read, so this runs whether or not a
            // color was found.
            appTheme.recycle();
        }
    }

    public void onEventMainThread(BaseActivity.DestroyEvent event) {

        // Clears every child, including a mask still waiting on its delayed removal, before the
        // tab manager is reset.
        fragment.getContentViewFlipper().removeAllViews();
        MultitabWebviewManager.getInstance().reset();
    }

    /**
     * Event object carrying a web view from the end of an animation to its handler; clear drops
     * the holder's reference once the mask is gone.
     */
    private static class WebViewHolder {
        private WebViewBaseUI webView;

        public WebViewHolder() {
        }

        public WebViewHolder setWebView(WebViewBaseUI webView) {
            this.webView = webView;
            return this;
        }

        public void clear() {
            this.webView = null;
        }
    }

    /**
     * Built on first use, and rebuilt whenever the fragment activity differs from its context.
     */
    private View getMaskView() {
        if (maskView == null || maskView.getContext() != fragment.getActivity()) {
            maskView = new View(fragment.getActivity());
            Resources.Theme theme = fragment.getActivity().getTheme();
            TypedValue v = new TypedValue();
            // With references resolved, the attribute gives a color resource id; if it does not
            // resolve, the new view keeps its default background.
            if (theme.resolveAttribute(R.attr.qihooDialogBg2, v, true)) {
                maskView.setBackgroundColor(fragment.getResources().getColor(v.resourceId));
            }
        }
        return maskView;
    }
}
