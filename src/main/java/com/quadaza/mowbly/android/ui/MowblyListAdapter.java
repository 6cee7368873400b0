/*
 * Feeds a list view from a list of rows, each either a section header or an item wrapping one JSON
 * object. Two view types let the list recycle headers and items separately, and headers are
 * disabled so they cannot be clicked. Item text, typeface and filtering all come from the list
 * fragment. That fragment must be set with setListFragment before the list asks for views or a
 * filter.
 */
package com.quadaza.mowbly.android.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of a MowblyListFragment: section headers and items. An item shows the values of the
 * fragment's title fields, and under them those of its subtitle fields.
 */
public class MowblyListAdapter extends BaseAdapter implements Filterable {

    public static final String EMPTY = "";

    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Held, with alphabets and sections, for the fragment: this class reads none of the three
     * beyond their getters, and only rows drives what is shown.
     */
    private JsonArray data = new JsonArray();
    private List<Row> rows = new ArrayList<Row>();
    private List<Object[]> alphabets = new ArrayList<Object[]>();
    private HashMap<String, Integer> sections = new HashMap<String, Integer>();
    private MowblyListFragment listFragment;

    public JsonArray getData() {
        return data;
    }

    public void setData(JsonArray data) {
        this.data = data;
    }

    public List<Row> getRows() {
        return rows;
    }

    public void setRows(List<Row> rows) {
        this.rows = rows;
    }

    public List<Object[]> getAlphabets() {
        return alphabets;
    }

    public void setAlphabets(List<Object[]> alphabets) {
        this.alphabets = alphabets;
    }

    public HashMap<String, Integer> getSections() {
        return sections;
    }

    public void setSections(HashMap<String, Integer> sections) {
        this.sections = sections;
    }

    public void setListFragment(MowblyListFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Row getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself, so ids do not stay stable when rows change.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType can return, TYPE_SECTION and TYPE_ITEM.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any row that is not a Section is drawn as an Item.
        return rows.get(position) instanceof Section ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = rows.get(position);
        // Read on every call, so a typeface change shows as rows are redrawn.
        Typeface typeface = listFragment.getTypeface();
        if (row instanceof Section) {
            // The type check is a guard; with two view types the list hands back only a header
            // view for a header row.
            TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            header.setText(((Section) row).text);
            header.setTypeface(typeface, Typeface.BOLD);
            header.setTextColor(Color.WHITE);
            header.setBackgroundColor(Color.rgb(43, 90, 84));
            // Padding values are in pixels, not density-independent units.
            header.setPadding(16, 4, 16, 4);
            return header;
        }
        LinearLayout item = convertView instanceof LinearLayout ? (LinearLayout) convertView : newItemView(parent);
        JsonObject json = ((Item) row).json;
        // Relies on newItemView's child order: title first, subtitle second.
        TextView title = (TextView) item.getChildAt(0);
        TextView subtitle = (TextView) item.getChildAt(1);
        title.setText(join(json, listFragment.getTitles()));
        subtitle.setText(join(json, listFragment.getSubtitles()));
        title.setTypeface(typeface);
        subtitle.setTypeface(typeface);
        return item;
    }

    private LinearLayout newItemView(ViewGroup parent) {
        LinearLayout item = new LinearLayout(parent.getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setPadding(16, 8, 16, 8);
        TextView title = new TextView(parent.getContext());
        title.setTextSize(16);
        title.setTextColor(Color.BLACK);
        TextView subtitle = new TextView(parent.getContext());
        subtitle.setTextSize(12);
        subtitle.setTextColor(Color.DKGRAY);
        item.addView(title);
        item.addView(subtitle);
        return item;
    }

    /**
     * Joins the values of the given fields with single spaces, skipping fields that are missing or
     * JSON null; a null field list gives an empty string. Example: fields a, b and c over
     * {"a":"x","b":null,"c":3} give "x 3".
     */
    private static String join(JsonObject json, String[] fields) {
        StringBuilder text = new StringBuilder();
        if (fields != null) {
            for (String field : fields) {
                JsonElement value = json.get(field);
                if (value != null && !value.isJsonNull()) {
                    if (text.length() > 0) {
                        text.append(' ');
                    }
                    text.append(value.getAsString());
                }
            }
        }
        return text.toString();
    }

    @Override
    public Filter getFilter() {
        // Filtering belongs entirely to the fragment; the adapter only hands over its filter.
        return listFragment.getListFilter();
    }

    /** A row of the list. */
    public abstract static class Row {
    }

    /** The header of the rows whose title starts with text. */
    public static class Section extends Row {
        final String text;

        public Section(String text) {
            this.text = text;
        }
    }

    /** A row of the query. */
    public static class Item extends Row {
        /**
         * The JSON object whose title and subtitle fields getView reads.
         */
        final JsonObject json;

        public Item(JsonObject json) {
            this.json = json;
        }
    }
}
