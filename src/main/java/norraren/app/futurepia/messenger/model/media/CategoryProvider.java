/*
 * Supplies place-category lists for the UI from Android string-array resources, packing each entry
 * into a TokenInfo. The big and small lists are built lazily on first request and cached in
 * fields. Each small entry pairs a name with a fixed icon key and a 1-based index. The nested
 * Category enum maps those indices to categories, and CategoryGroup folds categories into broader
 * groups.
 */
package norraren.app.futurepia.messenger.model.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import norraren.app.futurepia.messenger.R;
import norraren.app.futurepia.messenger.model2.TokenInfo;

public class CategoryProvider {
    /**
     * Icon key for each small category, in the same order as Category. Its length sets how many
     * small entries are built.
     */
    static final private String[] categoryKeys = new String[] {
            "btn_category_food",
            "btn_category_cafe",
            "btn_category_bar",
            "img_category_mart",
            "btn_category_medical",
            "btn_category_bed",
            "btn_category_movie",
            "btn_category_show",
            "btn_category_famous",
            "btn_category_etc"
    };
    private Context context;
    private ArrayList<TokenInfo> bigCategories, smallCategories;

    public CategoryProvider(Context context) {
        this.context = context;
    }

    public enum CategoryGroup {
        RESTAURANT,
        CONVENIENCE,
        CULTURE,
        ATTRACTION,
        ETC;

        /**
         * Resolves the 1-based index through Category.fromIndex, so out-of-range indices land in
         * ETC. Example: 2 is CAFE and so RESTAURANT, and 9 is ATTRACTION.
         */
        public static CategoryGroup fromCategory(int categoryIndex) {
            if(Category.fromIndex(categoryIndex) == Category.FOOD || Category.fromIndex(categoryIndex) == Category.CAFE ||
                    Category.fromIndex(categoryIndex) == Category.BAR) return RESTAURANT;
            else if(Category.fromIndex(categoryIndex) == Category.MART || Category.fromIndex(categoryIndex) == Category.MEDICAL ||
                    Category.fromIndex(categoryIndex) == Category.BED) return CONVENIENCE;
            else if(Category.fromIndex(categoryIndex) == Category.MOVIE || Category.fromIndex(categoryIndex) == Category.SHOW)
                return CULTURE;
            else if(Category.fromIndex(categoryIndex) == Category.ATTRACTION)
                return ATTRACTION;
            else return ETC;
        }
    }

    private void loadBigCategories() {
        if(context == null) return;

        bigCategories = new ArrayList<>();
        String[] strcs = context.getResources().getStringArray(R.array.big_category_type);
        for(int i = 0; i < strcs.length; i ++) {
            TokenInfo tokenInfo = new TokenInfo();
            // Stores the 0-based position in the decimals field and the label in symbol.
            tokenInfo.setDecimals(i);
            tokenInfo.setSymbol(strcs[i]);
            bigCategories.add(tokenInfo);
        }
    }

    private void loadSmallCategories() {
        if(context == null) return;

        String[] strcs = context.getResources().getStringArray(R.array.small_category_type);
        smallCategories = new ArrayList<>();
        // The loop runs over categoryKeys, so small_category_type needs at least as many entries
        // or strcs[i] throws.
        for(int i = 0; i < categoryKeys.length; i ++) {
            TokenInfo tokenInfo = new TokenInfo();
            // The stored index is 1-based, matching Category.fromIndex.
            tokenInfo.setDecimals(i + 1);
            tokenInfo.setName(strcs[i]);
            tokenInfo.setSymbol(categoryKeys[i]);
            smallCategories.add(tokenInfo);
        }
    }

    public ArrayList<TokenInfo> getBigCategories() {
        // An empty cached list counts as unloaded and triggers a reload. With a null context the
        // field is left as it was, possibly null.
        if(bigCategories == null || bigCategories.size() == 0)
            loadBigCategories();

        return bigCategories;
    }

    public List<TokenInfo> getSmallCategories() {
        if(smallCategories == null || smallCategories.size() == 0)
            loadSmallCategories();

        return smallCategories;
    }

    public String getSmallCategoryName(int i) {
        String[] strcs = context.getResources().getStringArray(R.array.small_category_type);
        // Values at or below zero, or past the end of the array, fall back to the last entry. With
        // ten names, both 0 and 11 return the tenth.
        if(i <= 0 || i > strcs.length) i = strcs.length;
        return strcs[i - 1];
    }


    public static  enum Category {
        FOOD,           //  음식점
        CAFE,           //  카페
        BAR,            //  술집
        MART,           //  대형 마트
        MEDICAL,        //  병원
        BED,            //  숙박
        MOVIE,          //  영화관
        SHOW,           //  공연장
        ATTRACTION,     //  명소
        ETC;            //  기타

        /**
         * Linear search for ordinal i - 1, so 1 is FOOD and 10 is ETC. Any other value also
         * returns ETC.
         */
        public static Category fromIndex(int i) {
            for(Category c : Category.values()) {
                if(c.ordinal() == i - 1)    return c;
            }
            return ETC;
        }
    }
}
