/*
 * Shows a theme label and a horizontal row of category tags, and reports the chosen theme and
 * categories to an outside controller. A tap on a tag, or a pick made in the theme dialog, both
 * end in applyTheme. applyTheme updates the label, remembers the sort and calls the controller
 * with the sort and the adapter's items. setController must be called before any such tap or pick,
 * because applyTheme calls the controller directly.
 */
package norraren.app.futurepia.messenger.fragments.mining;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.feed.CategoryTagAdapter;
import norraren.app.futurepia.messenger.dialog.MineFilterDialog;
import norraren.app.futurepia.messenger.listener.DebouncedClickListener;
import norraren.app.futurepia.messenger.listener.ListLoadedListener;
import norraren.app.futurepia.messenger.model2.TokenInfo;
import norraren.app.futurepia.messenger.model.media.CategoryProvider;
import norraren.app.futurepia.messenger.util.FeedTypes;

public class MiningCategoryFragment extends Fragment implements CategoryTagAdapter.OnCategoryClickListener {

    private ListLoadedListener controller;

    private TextView themeText;
    private FeedTypes.FeedSort selectedTheme;

    /**
     * Package-private because ThemeSelectCallback reassigns it.
     */
    RecyclerView categoryList;

    // ── 생성자 / newInstance ──────────────────────────────────────
    public MiningCategoryFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is always empty; the fragment reads no arguments.
     */
    public static MiningCategoryFragment newInstance() {
        MiningCategoryFragment fragment = new MiningCategoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every new instance starts on ALL, so a category tap before any dialog pick reports ALL.
        selectedTheme = FeedTypes.FeedSort.ALL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mining_category, container, false);

        bindViews(view);
        bindClickListeners(view);
        setupCategoryList();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // ── 뷰 바인딩 ─────────────────────────────────────────────────
    private void bindViews(View view) {
        themeText    = view.findViewById(R.id.tv_theme);
        categoryList = view.findViewById(R.id.rv_category);
    }

    // ── 옵션 리스너 ──────────────────────────────────────────────
    private void bindClickListeners(View view) {
        // 테마
        themeText.setOnClickListener(new ThemeClickListener(this, view));
    }

    // ── 카테고리 리스트 초기화 ────────────────────────────────────
    private void setupCategoryList() {
        // The method returns early if the layout has no rv_category view. When the provider
        // returns null or an empty list, the adapter stays empty and nothing is selected.
        if (categoryList == null) return;

        categoryList.setLayoutManager(
                new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        CategoryTagAdapter adapter = new CategoryTagAdapter(this);
        categoryList.setAdapter(adapter);

        ArrayList<TokenInfo> categories = new CategoryProvider(getContext()).getBigCategories();
        if (categories != null && categories.size() > 0) {
            adapter.setItems(categories);
            // The first tag starts selected.
            adapter.toggleSelection(0); // 첫 항목 기본 선택
        }
    }

    // ── CategoryTagAdapter.OnCategoryClickListener 구현 ──────────
    @Override
    public void onCategoryClick(int position) {
        // The current theme is kept; the controller receives the adapter's full item list after
        // the toggle, not only the tapped item.
        if (categoryList == null) return;
        CategoryTagAdapter adapter = (CategoryTagAdapter) categoryList.getAdapter();

        adapter.toggleSelection(position);

        ArrayList<TokenInfo> selected = adapter.getItems();
        applyTheme(selectedTheme, selected);
    }


    /**
     * The label and selectedTheme are updated before the controller call, so the controller sees
     * the fragment already in the new state.
     */
    final void applyTheme(FeedTypes.FeedSort sort, ArrayList<TokenInfo> categories) {
        themeText.setText(themeTitle(sort));
        selectedTheme = sort;

        controller.onListLoaded(sort, categories);
    }

    /**
     * Any sort other than these three gives an empty label.
     */
    private String themeTitle(FeedTypes.FeedSort sort) {
        switch (sort) {
            case ALL:          return getString(R.string.mining_map_all_theme);
            case HOTSPOT:      return getString(R.string.bottom_sheet_mining_map_hotspot);
            case DEADLINE:     return getString(R.string.bottom_sheet_mining_map_deadline);
            default:           return "";
        }
    }

    public void setController(ListLoadedListener controller) {
        this.controller = controller;
    }

    /**
     * Keeps the fragment and the inflated root view so that the dialog callback can find the
     * category list again later.
     */
    class ThemeClickListener extends DebouncedClickListener {
        final MiningCategoryFragment fragment;
        final View view;
        ThemeClickListener(MiningCategoryFragment fragment, View view) {
            this.fragment = fragment;
            this.view = view;
        }

        @Override
        public void onSafeClick(final View view) {
            new MineFilterDialog(
                    fragment.getContext(),
                    new ThemeSelectCallback(this))
                    .show();
        }

        class ThemeSelectCallback implements MineFilterDialog.OnFilterSelectedListener {
            final ThemeClickListener themeClickListener;
            ThemeSelectCallback(ThemeClickListener themeClickListener) {
                this.themeClickListener = themeClickListener;
            }
            @Override
            public void onFilterSelected(FeedTypes.FeedSort sort) {
                // A null pick is ignored, so the label, theme and controller stay unchanged.
                if (sort == null) return;

                ArrayList<TokenInfo> categories = null;
                View view = themeClickListener.view;

                // The list is looked up again from the stored root view and written back into the
                // fragment. If the view or the list is missing, categories stays null and is
                // passed on as null. For example, picking DEADLINE sets the deadline label and
                // sends DEADLINE with the current tags.
                if(view != null) {
                    themeClickListener.fragment.categoryList = view.findViewById(R.id.rv_category);
                    if (themeClickListener.fragment.categoryList != null) {
                        CategoryTagAdapter adapter = (CategoryTagAdapter) themeClickListener.fragment.categoryList.getAdapter();
                        categories = adapter.getItems();
                    }
                }

                themeClickListener.fragment.applyTheme(sort, categories);
            }
        }
    }
}
