/*
 * Shows the saved favorites in a grid, with an edit mode for deleting them. onCreate takes a token
 * from the shared DBFrontendManager, registers an observer and asks for all favorites. The
 * observer ignores callbacks that carry any other token, fills the adapter, and switches between
 * the grid and an empty view; it touches the adapter and views created in onCreateView. A reported
 * removal triggers a fresh full load, and onDestroy unregisters the observer. Scroll callbacks
 * tell the adapter which positions to load once the grid is not flinging.
 */
package com.qihoo.gaia.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gaia.R;
import com.qihoo.gaia.adapter.FavoriteAdapter;
import com.qihoo.gaia.bean.FavoriteBean;
import com.qihoo.gaia.db.DBFrontendManager;
import com.qihoo.gaia.db.DBFrontendObserver;
import com.qihoo.gaia.view.dialog.ConfirmDialog;

import java.util.List;

@SuppressLint("ValidFragment")
public class FavouriteFragment_new extends Fragment implements OnScrollListener {

    private GridView gridView;
    private LinearLayout emptyLayout;
    private Context context;

    private FavoriteAdapter adapter;
    private TextView loadingView;
    private TextView editButton;
    private Button deleteAllButton;
    private RelativeLayout deleteLayout;
    /**
     * True while the adapter shows edit controls and the delete-all bar is visible; it is set back
     * to false whenever the list turns out empty or is cleared.
     */
    public boolean editMode;

    /**
     * Latest visible window from onScroll, used when scrolling settles; for example, first 6 with
     * count 9 asks the adapter for positions 6 up to 15.
     */
    protected int firstVisibleItem;
    protected int visibleItemCount;
    private int scrollState;
    /**
     * Tags this fragment's requests to the shared manager, so results requested by other listeners
     * can be told apart; it is also handed to the adapter.
     */
    private int requestToken;

    private DBFrontendObserver dataObserver;

    public FavouriteFragment_new() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The token must exist before the observer and the adapter compare against it.
        requestToken = DBFrontendManager.getInstance().requestToken();

        dataObserver = new DBFrontendObserver() {
            @Override
            public void onGetAllFavorites(int token, List<FavoriteBean> list) {
                // Results for other tokens come from other screens sharing the manager and are
                // skipped.
                if (token == requestToken) {
                    adapter.setFavorites(list);

                    // A null list gets the same treatment as an empty one: edit mode ends and the
                    // empty view replaces the grid.
                    if (list != null) {
                        if (list.size() == 0) {
                            editMode = false;
                            deleteLayout.setVisibility(View.GONE);
                            editButton.setVisibility(View.GONE);
                            emptyLayout.setVisibility(LinearLayout.VISIBLE);
                            gridView.setVisibility(GridView.GONE);
                        } else {
                            editButton.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(LinearLayout.GONE);
                            gridView.setVisibility(GridView.VISIBLE);

                            // Redraws the grid with the list just set.
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        editMode = false;
                        deleteLayout.setVisibility(View.GONE);
                        editButton.setVisibility(View.GONE);
                        emptyLayout.setVisibility(LinearLayout.VISIBLE);
                        gridView.setVisibility(GridView.GONE);
                    }
                }
            }

            @Override
            public void onRemoveFavorite(int token, String url, boolean result) {
                if (token == requestToken) {
                    // The whole list is reloaded rather than patched, so the grid and the empty
                    // view follow what is stored.
                    DBFrontendManager.getInstance().getAllFavorites(requestToken);
                }
            }
        };
        // The observer is registered before the first request so its result cannot arrive unheard.
        DBFrontendManager.getInstance().addObserver(dataObserver);
        DBFrontendManager.getInstance().getAllFavorites(requestToken);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites_new, null);
        context = this.getActivity();
        gridView = (GridView) view.findViewById(R.id.favourite_listview);
        emptyLayout = (LinearLayout) view.findViewById(R.id.favourite_empty);
        editButton = (TextView) view.findViewById(R.id.favourite_edit);

        adapter = new FavoriteAdapter(context);
        adapter.setEditEnabled(true);
        // The adapter gets the same token, so any request it issues with it passes the observer's
        // token check.
        adapter.setRequestToken(requestToken);
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(this);

        loadingView = (TextView) view.findViewById(R.id.loading);

        this.getActivity().getTheme().obtainStyledAttributes(R.styleable.nightTheme);


        deleteAllButton = (Button) view.findViewById(R.id.all_delete);
        deleteLayout = (RelativeLayout) view.findViewById(R.id.delete_layout);
        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.setMessage(context.getResources().getString(R.string.sure_delete_all_favorite));
                dialog.setOnConfirmClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The view switches to empty at once and leaves edit mode, without waiting
                        // for a callback from the manager.
                        DBFrontendManager.getInstance().clearAllFavorites(requestToken);
                        emptyLayout.setVisibility(LinearLayout.VISIBLE);
                        gridView.setVisibility(GridView.GONE);

                        adapter.notifyDataSetChanged();
                        editButton.setVisibility(View.GONE);
                        deleteLayout.setVisibility(View.GONE);
                        editMode = false;
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // Starts with the browse label; toggleEditMode swaps between the two labels.
        editButton.setText("\u7f16\u8f91");
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEditMode();
            }
        });
        return view;
    }
    public void onDestroy() {
        // Unregistering stops the manager from calling into this fragment's views after it is
        // destroyed.
        DBFrontendManager.getInstance().removeObserver(dataObserver);
        super.onDestroy();
    }

    /**
     * Flips between browse and edit, changing the adapter's edit flag, the button label and the
     * delete-all bar together.
     */
    public void toggleEditMode() {
        if (!editMode) {
            adapter.setEditMode(true);
            editMode = true;
            editButton.setText("\u5b8c\u6210");
            deleteLayout.setVisibility(View.VISIBLE);
        } else {
            adapter.setEditMode(false);
            editMode = false;
            editButton.setText("\u7f16\u8f91");
            deleteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the state to the adapter and, unless the grid is flinging, asks it to load the range
     * last recorded by onScroll.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (adapter != null) {
            adapter.setScrollState(this.scrollState);
            if (this.scrollState != OnScrollListener.SCROLL_STATE_FLING) {
                adapter.loadVisibleRange(firstVisibleItem, firstVisibleItem + visibleItemCount);
            }
        }
    }

    /**
     * Only records the window; loading waits for onScrollStateChanged.
     */
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
    }
}
