/*
 * Shows the user's visited-page history as an expandable list with three groups (today, yesterday
 * and earlier). From the list the user can open an entry in BrowserActivity, delete one entry, or
 * clear all history. Each load or delete runs on a fresh LoadHistoryThread, which reads the
 * database into three new lists and posts them as message 0 to uiHandler. The handler swaps those
 * lists into the fragment's fields and rebinds HistoryAdapter on the UI thread; the adapter reads
 * the fields through getHistoryList. A load starts when the view is created, on each network
 * change event while registered, after the clear dialog is confirmed, and after a single entry is
 * deleted.
 */
package com.qihoo.gaia.fragment;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gaia.R;
import com.qihoo.gaia._eventdefs.ApplicationEvents;
import com.qihoo.gaia.activity.BrowserActivity;
import com.qihoo.gaia.bean.HistorySearchBean;
import com.qihoo.gaia.db.SearchHistoryDBHelper;
import com.qihoo.gaia.handler.BaseHandler;
import com.qihoo.gaia.intent.IntentBuilder;
import com.qihoo.gaia.view.dialog.HistoryCleanView;
import com.qihoo.haosou._public.eventbus.QEventBus;
import com.qihoo.haosou.core.dialog.CustomDialog;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.ShareUrlUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HistoryFragment extends Fragment {

    private ExpandableListView expandableListView;

    private HistoryAdapter adapter;

    /**
     * Format strings, one per group, each given the group's row count through String.format in
     * getGroupView; their count sets getGroupCount.
     */
    private String[] groupTitles;

    /**
     * These three lists are replaced as a whole by the message-0 handler rather than filled in
     * place; the empty lists made in onCreateView keep the adapter from meeting null before the
     * first load arrives.
     */
    private List<HistorySearchBean> todayList;

    private List<HistorySearchBean> yesterdayList;

    private List<HistorySearchBean> earlierList;

    /**
     * Called only from LoadHistoryThread, so database reads and deletes run off the UI thread.
     */
    private SearchHistoryDBHelper historyDBHelper;

    /**
     * Set by createHandler, which runs after onCreateView has already started the first load
     * thread; run checks it for null before posting.
     */
    private BaseHandler uiHandler;

    private Button cleanButton;

    private RelativeLayout listLayout;

    private View emptyView;

    private View historyListView;

    /**
     * Wires up the views, then starts the first load by passing the sticky network event to
     * onEventMainThread, and only after that creates the handler that receives loaded lists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, null);
        expandableListView = (ExpandableListView) view.findViewById(R.id.history_expandableListView);
        TypedArray ta = getActivity().getTheme().obtainStyledAttributes(R.styleable.nightTheme);
        // Index 20 must match the attribute's position in R.styleable.nightTheme, because
        // TypedArray is read by index into the requested attribute array.
        Drawable line = ta.getDrawable(20);
        expandableListView.setChildDivider(line);
        listLayout = (RelativeLayout) view.findViewById(R.id.layout_List);
        // Paired with the unregister in onDestroyView, so events reach the fragment only while it
        // has a view.
        QEventBus.getEventBus().register(this);
        cleanButton = (Button) view.findViewById(R.id.clean_his_btn);
        emptyView = view.findViewById(R.id.history_empty);
        historyListView = view.findViewById(R.id.history_List);

        cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog body holds a message, a checkbox for also clearing search words, and
                // a label for that checkbox.
                View contentView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.dialog_checkbox_content, null);
                final CheckBox cleanSearch = (CheckBox) contentView.findViewById(R.id.dialog_content_checkbox);
                cleanSearch.setChecked(false);
                TextView content = (TextView) contentView.findViewById(R.id.dialog_content_text);
                content.setText(getActivity().getText(R.string.activity_clean_his));
                content = (TextView) contentView.findViewById(R.id.dialog_content_checkbox_text);
                content.setText(getActivity().getText(R.string.setting_clean_search_history_too));
                // Tapping the label also toggles the checkbox, so the whole line acts as the
                // control.
                content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cleanSearch.setChecked(!cleanSearch.isChecked());
                    }
                });

                CustomDialog.Builder cleanWarnningDialog = new CustomDialog.Builder(v.getContext());
                cleanWarnningDialog.setTitle(R.string.alert).setCustomView(contentView)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Visit history is cleared whenever the user confirms; search
                                // words are cleared only when the box is ticked.
                                HistoryCleanView.cleanSearchHistory();
                                if (cleanSearch.isChecked()){
                                    HistoryCleanView.cleanSearchWords();
                                }
                                // Passing false only reloads: the thread skips its own delete step
                                // and re-queries, so the list shows what the clean calls above
                                // removed.
                                deleteHistory(false, null);
                                Toast.makeText(getActivity().getApplicationContext(),
                                        R.string.dialog_clean_his_success,Toast.LENGTH_SHORT).show();
                            }
                        }).show();
            }
        });

        // Must be loaded before the adapter is bound, since getGroupCount and getGroupView read
        // this array.
        groupTitles = getResources().getStringArray(R.array.search_history_title_items);

        todayList = new ArrayList<>();
        yesterdayList = new ArrayList<>();
        earlierList = new ArrayList<>();
        historyDBHelper = new SearchHistoryDBHelper(getActivity());

        adapter = new HistoryAdapter();

        // The sticky event may be null if none has been posted; onEventMainThread never reads its
        // argument, so this call just starts the first load.
        ApplicationEvents.NetworkChangeEvent stickyEvent =
                QEventBus.getEventBus().getStickyEvent(ApplicationEvents.NetworkChangeEvent.class);
        onEventMainThread(stickyEvent);

        createHandler();
        return view;
    }

    private void createHandler() {
        // dispatchMessage is overridden instead of handleMessage, so message 0 is handled here
        // first and then still passed to BaseHandler's own dispatch.
        uiHandler = new BaseHandler(getActivity()) {

            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // run builds the array in the order today, yesterday, earlier, which
                        // matches group positions 0, 1 and 2 in getHistoryList.
                        List[] lists = (List[]) msg.obj;
                        todayList = lists[0];
                        yesterdayList = lists[1];
                        earlierList = lists[2];
                        // Setting the adapter again rebinds the list to the new lists, and group 0
                        // (today) is expanded after every load.
                        expandableListView.setAdapter(adapter);
                        expandableListView.expandGroup(0);
                        // When all three lists are empty, the whole list area is hidden and the
                        // empty view is shown; a single row in any group shows the list instead.
                        if (todayList.size() == 0 && yesterdayList.size() == 0 && earlierList.size() == 0) {
                            listLayout.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            listLayout.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        }
                        break;
                }
                super.dispatchMessage(msg);
            }

        };
    }

    /**
     * Each call makes a new thread, so calls never share deleting or bean state. With deleting
     * false the thread only reloads; with true and a null bean it wipes all history; with true and
     * a bean it removes that one entry.
     */
    private void deleteHistory(boolean deleting, HistorySearchBean bean) {
        LoadHistoryThread t = new LoadHistoryThread();
        if (t != null) {
            t.prepare(deleting, bean);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Any network change triggers a reload; the event itself is never read, which is why a null
     * sticky event is accepted.
     */
    public void onEventMainThread(final ApplicationEvents.NetworkChangeEvent event) {
        deleteHistory(false, null);
    }

    /**
     * Maps group positions 0 to 2 to the current lists; any other position gets a new empty list,
     * so an extra title in groupTitles shows an empty group instead of failing.
     */
    private List<HistorySearchBean> getHistoryList(int groupPos) {
        List<HistorySearchBean> list;
        switch (groupPos) {
            case 0:// today
                list = todayList;
                break;
            case 1:// yesterday
                list = yesterdayList;
                break;
            case 2:// earlier
                list = earlierList;
                break;
            default:
                list = new ArrayList<HistorySearchBean>();
                break;
        }

        return list;
    }

    @Override
    public void onDestroyView() {
        QEventBus.getEventBus().unregister(this);
        super.onDestroyView();
    }

    /**
     * Holds the entry picked through a row's arrow while its delete confirmation is pending; it is
     * written on the UI thread and cleared by LoadHistoryThread after the removal.
     */
    private HistorySearchBean selectedBean;

    /**
     * Reads the fragment's lists on every call, so it keeps no data of its own and shows whatever
     * the handler last swapped in.
     */
    class HistoryAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groupTitles.length;
        }

        /**
         * An empty group still reports one child, the placeholder row: 0 entries today gives 1
         * child, while 3 entries give 3.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            int count = getHistoryList(groupPosition).size();
            if (count == 0) {
                return 1;
            }
            return count;
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        /**
         * Type 0 is the placeholder for an empty group and type 1 a real entry; the row type
         * follows the group's list size, not the child position.
         */
        @Override
        public int getChildType(int groupPosition, int childPosition) {
            List<HistorySearchBean> list = getHistoryList(groupPosition);
            int type;
            if (list.size() == 0) {
                type = 0;
            } else {
                type = 1;
            }

            return type;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupTitles[groupPosition];
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getHistoryList(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * An empty group's placeholder uses its position (0) as its id, while real rows use the
         * bean's database id; because these switch when a group fills or empties, hasStableIds
         * returns false.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            List<HistorySearchBean> list = getHistoryList(groupPosition);
            return list.size() == 0 ? childPosition : getHistoryList(groupPosition).get(childPosition).id;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.fragment_history_list_group, null);
            }

            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.history_group_layout);

            TextView textView = (TextView) convertView.findViewById(R.id.history_item_group_title);
            // The title is a format string filled with the real list size, so a group with 4
            // entries shows 4, and an empty group shows 0 even though it displays one placeholder
            // row.
            textView.setText(String.format(groupTitles[groupPosition], getHistoryList(groupPosition).size()));
            ImageView arrowView = (ImageView) convertView.findViewById(R.id.imageview_arrow);
            if (isExpanded) {
                arrowView.setImageResource(R.drawable.arrow_up);
            } else {
                arrowView.setImageResource(R.drawable.arrow_down);
            }
            return convertView;
        }

        /**
         * Caches a row's subviews in the view's tag so that recycled rows skip findViewById; only
         * type-1 rows carry one.
         */
        class ViewHolder {
            LinearLayout layout;
            TextView titleView;
            ImageView arrowView;
            ImageView iconView;
            TextView urlView;
            View menuView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            ViewHolder holder;
            int type = getChildType(groupPosition, childPosition);
            LinearLayout layout = null;
            TextView titleView = null;
            ImageView arrowView = null;
            ImageView iconView = null;
            TextView urlView = null;
            View menuView = null;
            // Placeholder rows need no binding and are returned as inflated.
            if (type == 0) {// Empty item
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.fragment_history_list_empty_item, null);
                }
            } else {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.history_list_item, null);
                    titleView = (TextView) convertView.findViewById(R.id.search_his_title);
                    layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                    arrowView = (ImageView) convertView.findViewById(R.id.arrow_down);
                    iconView = (ImageView) convertView.findViewById(R.id.search_his_icon);
                    urlView = (TextView) convertView.findViewById(R.id.search_his_url);
                    menuView = convertView.findViewById(R.id.popdown_menu_view);


                    holder = new ViewHolder();
                    holder.layout = layout;
                    holder.titleView = titleView;
                    holder.arrowView = arrowView;
                    holder.iconView = iconView;
                    holder.urlView = urlView;
                    holder.menuView = menuView;

                    convertView.setTag(holder);
                } else {
                    // The cast holds because, with getChildTypeCount returning 2, the list only
                    // hands back a recycled view of the same child type, and only type-1 rows are
                    // given a ViewHolder tag.
                    holder = (ViewHolder) convertView.getTag();
                    layout = holder.layout;
                    titleView = holder.titleView;
                    arrowView = holder.arrowView;
                    iconView = holder.iconView;
                    urlView = holder.urlView;
                    menuView = holder.menuView;

                }
                titleView.setText(getHistoryList(groupPosition).get(childPosition).displayName);

                urlView.setText(getHistoryList(groupPosition).get(childPosition).url);

                // Listeners are set again on every bind, because a recycled row would otherwise
                // keep the group and child positions from its previous use.
                menuView.findViewById(R.id.item_delete).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This menu action deletes whatever selectedBean already holds
                                // from an earlier arrow tap; with nothing selected it does
                                // nothing.
                                if (selectedBean != null) {

                                    new CustomDialog.Builder(
                                            getActivity())
                                            .setTitle(R.string.alert)
                                            .setMessage(R.string.ensure_delete_history)
                                            .setPositiveButton(R.string.delete,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            deleteHistory(true, selectedBean);
                                                        }
                                                    })
                                            .setNegativeButton(R.string.cancel, null).show();
                                }
                            }
                        });

                // Stores the tapped entry in selectedBean before asking for confirmation; the
                // bounds check skips taps on a row whose position no longer fits the list after a
                // reload.
                arrowView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        List<HistorySearchBean> historyList = getHistoryList(groupPosition);
                        if (childPosition < historyList.size()) {
                            selectedBean = historyList.get(childPosition);

                            if (selectedBean != null) {

                                new CustomDialog.Builder(
                                        getActivity())
                                        .setTitle(R.string.alert)
                                        .setMessage(R.string.ensure_delete_history)
                                        .setPositiveButton(R.string.delete,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        // The confirmed delete runs on a new thread, which
                                                        // removes the bean, clears selectedBean and then
                                                        // reloads the lists.
                                                        deleteHistory(true, selectedBean);
                                                    }
                                                })
                                        .setNegativeButton(R.string.cancel, null).show();
                            }
                        }
                    }
                });

                // Opens the entry in BrowserActivity; the bounds check skips positions that went
                // stale after a reload.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<HistorySearchBean> list = getHistoryList(groupPosition);
                        if (list != null && childPosition > -1 && childPosition < list.size()) {
                            HistorySearchBean bean = list.get(childPosition);

                            if (bean != null) {
                                String url = bean.url;

                                // src stays empty unless the decoded URL carries a src query
                                // parameter (for example, a URL ending in ?q=a&src=x gives src x),
                                // and it is passed on only when non-empty.
                                String src = "";
                                if (!TextUtils.isEmpty(url)) {
                                    try {
                                        Map<String, String> param =
                                                ShareUrlUtil.parseUrlParams(URLDecoder.decode(url, "utf-8"));
                                        if (param.containsKey("src")) {
                                            src = param.get("src");
                                        }
                                    } catch (UnsupportedEncodingException e) {
                                        LogUtil2.logException(e);
                                    } catch (IllegalArgumentException e) {
                                        // 解码失败就不用传递src参数了
                                        LogUtil2.logException(e);
                                    }
                                }
                                IntentBuilder intentBuilder = new IntentBuilder(getActivity());
                                intentBuilder.putExtra("url", url);
                                if (!TextUtils.isEmpty(src))
                                    intentBuilder.putExtra("src", src);
                                intentBuilder.putExtra("intent_from_where", "intent_from_self");
                                intentBuilder.putExtra("from", "history");
                                intentBuilder.setTargetClass(BrowserActivity.class).start();
                            }
                        }
                    }
                });
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // The list does not treat rows as selectable; opening and deleting are handled by the
            // listeners each row view sets in getChildView.
            return false;
        }

    }

    /**
     * One-shot worker: prepare stores the request and then starts the thread, so each instance
     * runs once.
     */
    class LoadHistoryThread extends Thread {

        HistorySearchBean bean;

        boolean deleting = false;

        void prepare(boolean deleting, HistorySearchBean bean) {
            // Both fields are set before start(), so run sees these values.
            this.deleting = deleting;
            this.bean = bean;
            this.start();
        }

        public void run() {
            // Deletion runs before the query, so the lists loaded next already reflect it.
            if (deleting) {
                if (bean == null) {
                    historyDBHelper.cleanAllHistory();
                } else {
                    historyDBHelper.remove(bean);
                    // After this, a tap on the menu delete does nothing until an arrow tap selects
                    // another entry.
                    selectedBean = null;
                }
            }

            // Each load fills lists of its own; the UI thread swaps them in with message 0, so the
            // adapter never reads a list that is being filled and loads do not append duplicate rows.
            final List<HistorySearchBean> today = new ArrayList<>();
            final List<HistorySearchBean> yesterday = new ArrayList<>();
            final List<HistorySearchBean> earlier = new ArrayList<>();

            historyDBHelper.QueryVisitHistory(new SearchHistoryDBHelper.QueryListener() {

                @Override
                public void OnQuery(final SearchHistoryDBHelper.HistoryDate type, final HistorySearchBean bean) {

                    // Rows that are neither Today nor Yesterday go to earlier, so each bean the
                    // query reports lands in exactly one group.
                    if (type == SearchHistoryDBHelper.HistoryDate.Today) {
                        today.add(bean);
                    } else if (type == SearchHistoryDBHelper.HistoryDate.Yesterday) {
                        yesterday.add(bean);
                    } else {
                        earlier.add(bean);
                    }
                }
            });

            if (uiHandler != null) {
                // Message 0 is the only one dispatchMessage handles: it swaps in the lists, binds the
                // adapter and toggles the empty view.
                uiHandler.obtainMessage(0, new List[]{today, yesterday, earlier}).sendToTarget();
            }
        }

    }

}
