/*
 * Shows one registered fragment at a time by hiding whichever fragment is visible and showing the
 * target, creating the target with its no-argument constructor on first use. Fragments are
 * registered by class and keyed by class name, and each created fragment is tagged with that name
 * so later lookups go through findFragmentByTag. switchToFragment also posts a zoom event and a
 * dialog-dismiss event. NOOP is built with no FragmentManager, and its overrides return false or
 * null or do nothing.
 */
package com.qihoo.gaia.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia._eventdefs.ViewEvents;
import com.qihoo.gaia.browser.multitab.ui.BrowserFragment;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.dialog.CustomDialog;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentSwitcher {
    public static final NoopFragmentSwitcher NOOP = new NoopFragmentSwitcher();
    private FragmentManager fragmentManager;
    private Map<String, FragmentInfo> fragmentInfos=new HashMap<String, FragmentInfo>();
    /**
     * Target substituted for the HomeDefultFragment placeholder in switchToFragment;
     * updateDefaultFragment sets it to TabHomePageFragment whenever that fragment is found
     * visible.
     */
    private Class<? extends Fragment> defaultFragmentClass=TabHomePageFragment.class;

    /**
     * Leaves fragmentManager null. NOOP is built this way, and its overrides never touch the
     * manager.
     */
    public FragmentSwitcher(){

    }

    public FragmentSwitcher(FragmentManager fragmentManager){
        this.fragmentManager = fragmentManager;
    }

    /**
     * 注册Fragment
     * @param fragmentClass Fragment类型
     * @param containerId Fragment要绑定的Container的id
     * @return 注册成功返回true，注册失败返回false
     */
    public boolean registerFragment(Class<? extends Fragment> fragmentClass, int containerId) {
        // A class can be registered only once; a second call with the same class returns false and
        // keeps the first containerId.
        if (fragmentClass == null) {
            return false;
        }
        if (fragmentInfos.containsKey(fragmentClass.getName())) {
            return false;
        }
        FragmentInfo fragmentInfo = new FragmentInfo(fragmentClass, containerId);
        fragmentInfos.put(fragmentClass.getName(), fragmentInfo);
        return true;
    }

    /**
     * 切换到指定的fragment
     *
     * @param fragmentClass 将要切换到的fragment的类型
     * @param isAddToBackStack 是否将当前fragment添加到回退栈中
     * @param enterAnimRes 切换到fragment时的进入动画
     * @param exitAnimRes 离开当前fragment时的退出动画
     * @param popEnterAnimRes 返回到当前fragment时的进入动画
     * @param popExitAnimRes 返回到当前fragment时，离开上一个fragment的动画
     *
     * @return true 切换成功 false 切换失败
     */
    public boolean switchToFragment(Class<? extends Fragment> fragmentClass, boolean isAddToBackStack,
                            int enterAnimRes, int exitAnimRes, int popEnterAnimRes, int popExitAnimRes) {
        LogUtil2.debug("switchToFragment", "switchToFragment begin...");
        if (fragmentClass == null) {
            LogUtil2.debug("switchToFragment", "fragmentClass==null");
            return false;
        }
        // Placeholder classes such as HomeDefultFragment must be registered themselves, because
        // this check runs before the placeholder is swapped for defaultFragmentClass.
        if (!fragmentInfos.containsKey(fragmentClass.getName())) {
            LogUtil2.debug("switchToFragment", "!mapFragmentInfo.containsKey(fragmentClass.getName())");
            return false;
        }

        FragmentInfo info = fragmentInfos.get(fragmentClass.getName());
        if (info == null || info.fragmentClass == null) {
            LogUtil2.debug("switchToFragment", "info==null || info.fragmentClass==null");
            return false;
        }
        Fragment cachedFragment = null;
        List<Fragment>fragments = fragmentManager.getFragments();
        if(fragments != null) {
            // If several fragments are not hidden, the last one in the list becomes cachedFragment
            // and is the only one hidden below.
            for (Fragment item : fragments) {
                if(item!=null && !item.isHidden()) {
                    cachedFragment = item;
                    updateDefaultFragment(item);
                }
            }
        }
        if(fragmentClass== ApplicationEvents.HomeDefultFragment.class){
            fragmentClass = defaultFragmentClass;
            // info is looked up again for the substituted class, so the default class must be
            // registered as well.
            info=fragmentInfos.get(fragmentClass.getName());
        }
        // The class name is the tag used when the fragment was added, so an existing instance is
        // reused rather than created again.
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentClass.getName());
        if (fragment == null) {
            try {
                fragment = info.fragmentClass.getConstructor().newInstance();
                LogUtil2.debug("switchToFragment", "Not found fragment " + fragmentClass.getName() + ", create new instance (+" + fragment.hashCode() + ")!");
                // The add is committed in its own transaction before the show transaction below,
                // so a new fragment is attached first and then shown.
                fragmentManager.beginTransaction().add(info.containerId, fragment, fragmentClass.getName()).commitAllowingStateLoss();
            } catch (Exception e) {
                LogUtil2.error(e);
                LogUtil2.debug("switchToFragment", "Exception");
                return false;
            }
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // -1 means no animation. The enter/exit pair is applied only when both are set, and the
        // pop pair only when all four are set.
        if (enterAnimRes != -1 && exitAnimRes != -1) {
            if (popEnterAnimRes != -1 && popExitAnimRes != -1) {
                ft.setCustomAnimations(enterAnimRes, exitAnimRes, popEnterAnimRes, popExitAnimRes);
            } else {
                ft.setCustomAnimations(enterAnimRes, exitAnimRes);
            }
        }
        if (cachedFragment != null) {
            ft.hide(cachedFragment);
        } 
        ft.show(fragment);
		
		// Zoom is turned off while a BrowserFragment is shown and turned on for every other
		// fragment.
		if(fragment instanceof BrowserFragment) {
			QEventBus.getEventBus().post(new ViewEvents.ZoomEvent(false));
		} else {
			QEventBus.getEventBus().post(new ViewEvents.ZoomEvent(true));
		}

        if (isAddToBackStack) {
            // Recording the transaction lets the back key undo this hide and show.
            ft.addToBackStack(null);
        }
        // commitAllowingStateLoss lets the switch go through even after the activity has saved its
        // state, though the change is then missing from that saved state.
        ft.commitAllowingStateLoss();
        QEventBus.getEventBus().post(new CustomDialog.DismissEvent());//消除一些意外的dialog;
        LogUtil2.debug("switchToFragment", "end!");
        return true;
    }

    private void updateDefaultFragment(Fragment fragment){
        if(fragment instanceof TabHomePageFragment) {
            defaultFragmentClass = TabHomePageFragment.class;
        }
    }

    /**
     * Returns the first non-hidden fragment, whereas switchToFragment uses the last one it finds;
     * when a single fragment is visible they agree.
     */
    public Fragment getVisibleFragment(){
        List<Fragment>fragments = fragmentManager.getFragments();
        if(fragments != null) {
            for (Fragment item : fragments) {
                if(item!=null && !item.isHidden()) {
                    return item;
                }
            }
        } 
        return null;
    }

    /**
     * Attaches a registered fragment hidden, so it exists in its container without being shown.
     * Nothing happens if the class is unregistered or a fragment with that tag already exists, and
     * creation errors are logged and swallowed.
     */
    public void addFragment(Class<? extends Fragment> fragmentClass) {
        LogUtil2.debug("addFragment", "addFragment begin...");
        if (fragmentClass == null) {
            return;
        }
        if (!fragmentInfos.containsKey(fragmentClass.getName())) {
            LogUtil2.debug("addFragment", "!mapFragmentInfo.containsKey(fragmentClass.getName())");
            return;
        }

        FragmentInfo info = fragmentInfos.get(fragmentClass.getName());
        if (info == null || info.fragmentClass == null) {
            LogUtil2.debug("addFragment", "info==null || info.fragmentClass==null");
            return;
        }

        Fragment fragment = fragmentManager.findFragmentByTag(fragmentClass.getName());
        if (fragment == null) {
            try {
                fragment = info.fragmentClass.getConstructor().newInstance();
                LogUtil2.debug("addFragment", "Not found fragment " + fragmentClass.getName() + ", create new instance (+" + fragment.hashCode() + ")!");
                fragmentManager.beginTransaction().add(info.containerId, fragment, fragmentClass.getName()).hide(fragment).commitAllowingStateLoss();
            } catch (Exception e) {
                LogUtil2.error(e);
            }
        }
    }

    /**
     * Delegates to addFragment, so NOOP's override turns this into a no-op too.
     */
    public void add(Class<? extends Fragment> fragmentClass) {
        addFragment(fragmentClass);
    }

    /**
     * An unregistered class gives null, and so does a registered class whose fragment has not been
     * added. A tagged fragment that is not a BaseFragment throws ClassCastException, and a null
     * class throws.
     */
    public BaseFragment findFragment(Class<? extends Fragment> fragmentClass) {
        if (!fragmentInfos.containsKey(fragmentClass.getName())) {
            return null;
        }
        return (BaseFragment)fragmentManager.findFragmentByTag(fragmentClass.getName());
    }

    /**
     * Registration record holding the class to instantiate and the container id it is added to.
     */
    private class FragmentInfo {
        public FragmentInfo(Class<? extends Fragment> fragmentClass, int containerId) {
            super();
            this.fragmentClass = fragmentClass;
            this.containerId = containerId;
        }
        public Class<? extends Fragment> fragmentClass;
        public int containerId;
    }


    /**
     * Created through the no-argument constructor, so fragmentManager is null; every override
     * returns false or null or does nothing without touching it.
     */
    private static class NoopFragmentSwitcher extends FragmentSwitcher {

        @Override
        public boolean registerFragment(Class<? extends Fragment> fragmentClass, int containerId) {
            return false;
        }

        @Override
        public boolean switchToFragment(Class<? extends Fragment> fragmentClass, boolean isAddToBackStack,
                int enterAnimRes, int exitAnimRes, int popEnterAnimRes, int popExitAnimRes) {
            return false;
        }

        @Override
        public void addFragment(Class<? extends Fragment> fragmentClass) {
        }

        @Override
        public Fragment getVisibleFragment(){
            return null;
        }
        @Override
        public BaseFragment findFragment(Class<? extends Fragment> fragmentClass) {
            return null;
        }

    }
}
