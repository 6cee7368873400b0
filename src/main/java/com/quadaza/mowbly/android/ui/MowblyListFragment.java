/*
 * Runs an SQL query against a database file, turns each result row into a JSON object, and shows
 * the rows in a ListView grouped under first-character section headers, with a side index that
 * jumps to a section. onCreateView builds or reuses a root view and adapter cached per page name;
 * on first build, doRefreshDatasource loads the rows, resetAdapter groups them and updateIndex
 * draws the index labels. Touches and scrolls on the index write shared static coordinates, which
 * displayListItem maps to a section header position. A search box feeds MowblyTextWatcher, which
 * filters once three characters are typed and restores the grouped list when the text drops below
 * that. dbPath, dbQuery and titles need to be set before onCreateView, since the first build
 * queries and groups at once.
 */
package com.quadaza.mowbly.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quadaza.mowbly.android.Mowbly;
import com.quadaza.mowbly.android.feature.DatabaseFeature;
import com.quadaza.mowbly.android.util.GsonUtils;
import com.quadaza.mowbly.enterprise.R;
import com.quadaza.mowbly.log.Logger;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Page class with database based list view.
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class MowblyListFragment extends EnterprisePageFragment {

	protected static final Logger logger = Logger.getLogger();
	protected static final String TAG = "MowblyList";
	
	/* Database related */
	private String dbPath = null;
	/**
	 * Run by doRefreshDatasource with no bind arguments.
	 */
	private String dbQuery = null;
	
	/* Data related */
	private MowblyListAdapter adapter;
	/**
	 * Only the first entry is read here, as the JSON field whose first character picks each row's
	 * section.
	 */
	private String[] titles = null;
	/**
	 * These four values are only stored and returned in this class.
	 */
	private String[] subtitles = null;
	private String leftImage = null;
	private String rightImage = null;
	private boolean rightAction = false;

	/* UI related */
	private View rootView;
	private Typeface typeface = null;
	/**
	 * Decides whether the side index is shown, in onCreateView and when toggleSearch closes the
	 * search box.
	 */
	private boolean showIndex = true;
	/**
	 * Static, so shared by every instance: the last touch point on the side index, moved further
	 * by SideIndexGestureListener scrolls.
	 */
	private static float sideIndexX;
	private static float sideIndexY;
	/**
	 * Number of letter groups, not of drawn labels; displayListItem divides the index height by
	 * it.
	 */
	private int indexListSize;
	private int sideIndexHeight;
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void refreshDatasource(final boolean refresh) {
		final EditText editTextSearchFilter = rootView.findViewById(R.id.searchEditText);
		final MowblyTextWatcher textWatcher = (MowblyTextWatcher)editTextSearchFilter.getTag();
		
		if (textWatcher.prev != null) {
			textWatcher.preventReset = true;
		}
		editTextSearchFilter.setText(MowblyListAdapter.EMPTY);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				doRefreshDatasource(true);
			}
		}, 130);
	}
	
	/**
	 * Opens the file at dbPath through the helper with version 1 and converts every row of dbQuery
	 * to JSON. On SQLException the error is logged and the adapter keeps its previous data, but
	 * grouping and the index are still rebuilt from it.
	 */
	public void doRefreshDatasource(final boolean refresh) {
		DatabaseFeature.DatabaseHelper dbh = new DatabaseFeature.DatabaseHelper(getActivity(), dbPath, 1);
		SQLiteDatabase db = null;
		Cursor cursor = null;
		JsonArray rows = null;
		try {
			db = dbh.getReadableDatabase();
			cursor = db.rawQuery(dbQuery, new String[]{});
			rows = getCursorAsJson(cursor);
		} catch (SQLException e) {
			logger.error(TAG, "Error loading MowblyList - " + e.getLocalizedMessage());
		} finally {
			if(cursor != null) {
				cursor.close();
			}
			if(db != null) {
				db.close();
			}
			dbh.close();
		}
		
		// rows is null only when the query threw.
		if (rows != null) {
			adapter.setData(rows);
		}

		// Set MowblyListAdapter back ref
		adapter.setListFragment(this);
		
		// Reset Alphabets list
		resetAdapter(refresh);
		
		// Update Alphabets
		updateIndex();
	}
	
	/**
	 * Groups adjacent rows by the first character of the titles[0] field. Rows with titles apple,
	 * avocado, banana, 3com give rows [Section a, apple, avocado, Section b, banana, Section #,
	 * 3com], alphabets [A,0,2],[B,3,4],[#,5,6] and sections {A:0, B:3, #:5}. Each alphabets entry
	 * holds the letter, the position of its header and the position of its last item. Grouping
	 * follows row order only: a letter that reappears later gets a second header, and its sections
	 * entry is overwritten with the later position.
	 */
	public void resetAdapter(final boolean refresh) {
		String field = titles[0];
		
		JsonArray data = adapter.getData();
		
		int total = data.size();
		
		List<Object[]> alphabets = new ArrayList<Object[]>();
		HashMap<String, Integer> sections = new HashMap<String, Integer>();
		
		Pattern pattern = Pattern.compile("[0-9]");
		
		List<MowblyListAdapter.Row> rows = new ArrayList<MowblyListAdapter.Row>();
		
		String prev = null;
		
		int index = 0;
		for (int i = 0; i < total; i++) {
			JsonObject json = data.get(i).getAsJsonObject();
			// A missing title field or an empty value throws here.
			String symbol = json.get(field).getAsString().substring(0, 1);
			
			// Any single digit becomes "#", so all numeric titles share one section. Letters keep
			// their case in the header, but "a" and "A" still form separate runs.
			if (pattern.matcher(symbol).matches()) {
				symbol = "#";
			}
			
			// A change of symbol closes the previous run; its end is the last row added so far,
			// and the next run starts right after it.
			if (prev != null && !symbol.equals(prev)) {
				int end = rows.size() - 1;
				alphabets.add(new Object[]{ prev.toUpperCase(Locale.UK), index, end });
				index = end + 1;
			}
			
			if (!symbol.equals(prev)) {
				rows.add(new MowblyListAdapter.Section(symbol));
				sections.put(symbol.toUpperCase(Locale.UK), index);
			}
			
			rows.add(new MowblyListAdapter.Item(json));
			
			prev = symbol;
		}
		
		if (prev != null) {
			alphabets.add(new Object[]{ prev.toUpperCase(Locale.UK), index, rows.size() - 1 });
		}
		
		adapter.setRows(rows);
		adapter.setAlphabets(alphabets);
		adapter.setSections(sections);
		
		// False on first build, where the adapter has only just been attached to the ListView.
		if (refresh) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Walks every row from the first; each becomes an object keyed by column name, with values
	 * converted by getValueByType and GsonUtils. An empty result gives an empty array.
	 */
	private JsonArray getCursorAsJson(final Cursor cursor) {
		String[] columnNames = cursor.getColumnNames();
		GsonUtils gu = Mowbly.getGsonUtils();
		JsonArray rep = new JsonArray();
		for (boolean hasRow = cursor.moveToFirst(); hasRow; hasRow = cursor.moveToNext()) {
			JsonObject row = new JsonObject();
			int columnsLength = cursor.getColumnCount();
			for(int i = 0; i < columnsLength; i++) {
				row.add(columnNames[i], gu.getJsonElement(getValueByType(cursor, i)));
			}
			rep.add(row);
		}
		return rep;
	}
	
	/**
	 * Reads the storage type of the column in the current row from the SQLite cursor window:
	 * integer gives Long, float gives Double, text gives String, blob gives byte[], and null gives
	 * null. Any other case falls back to getString.
	 */
	private Object getValueByType(final Cursor cursor, final int index) {
		CursorWindow cw = ((SQLiteCursor)cursor).getWindow();
		int pos = cursor.getPosition();
		if(cw.isNull(pos, index)) {
			return null;
		} else if(cw.isLong(pos, index)) {
			return cursor.getLong(index);
		} else if(cw.isFloat(pos, index)) {
			return cursor.getDouble(index);
		} else if(cw.isString(pos, index)) {
			return cursor.getString(index);
		} else if(cw.isBlob(pos, index)) {
			return cursor.getBlob(index);
		}
		return cursor.getString(index);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// View and adapter are cached in the activity under the page name, so recreating the
		// fragment for the same page reuses them and their loaded rows.
		EnterprisePageActivity epa = (EnterprisePageActivity) getActivity();
		
		String pn = page.getName();
		rootView = epa.getMowblyListViewFromCache(pn);
		adapter = epa.getMowblyListAdapterFromCache(pn);
		if(adapter == null) {
			adapter = new MowblyListAdapter();
			adapter.setListFragment(this);
			epa.putMowblyListAdapterInCache(pn, adapter);
		}
		
		// Reuse path: the cached view must be detached from its old parent before it can be
		// returned, and a fresh PageView from the superclass replaces the old one. Data is not
		// reloaded here.
		if(rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if(parent != null) {
				parent.removeView(rootView);
			}
			LinearLayout listLayout = rootView.findViewById(R.id.listweb);
			listLayout.removeAllViews();
			PageView pwebView = (PageView) super.onCreateView(inflater, container, savedInstanceState);
	        listLayout.addView(pwebView);
		} else {
			rootView = inflater.inflate(R.layout.list_alphabet, container, false);
			
			((PageActivity) getActivity()).setmGestureDetector(new GestureDetector(getActivity(), new SideIndexGestureListener()));
			
			ListView listview = rootView.findViewById(R.id.clist);
			listview.setAdapter(adapter);
			
			EditText editTextSearchFilter = rootView.findViewById(R.id.searchEditText);
			// Hidden until toggleSearch shows it.
			editTextSearchFilter.setVisibility(View.GONE);
			editTextSearchFilter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(final View view, final boolean hasFocus) {
					if (!hasFocus) {
						hideSoftKeyboard();
					}
				}
			});
			
			MowblyTextWatcher mowblyTextWatcher = new MowblyTextWatcher();
			editTextSearchFilter.addTextChangedListener(mowblyTextWatcher);
			// The tag lets refreshDatasource and MowblyListFilter reach the watcher's prev and
			// preventReset state.
			editTextSearchFilter.setTag(mowblyTextWatcher);
			
			LinearLayout listLayout = rootView.findViewById(R.id.listweb);
			PageView pwebView = (PageView) super.onCreateView(inflater, container, savedInstanceState);
			listLayout.addView(pwebView);
			
			// Loads the query rows the first time the list view is made.
			doRefreshDatasource(false);
			// Before layout the index height is 0, so updateIndex draws one label per group (see
			// there).
			updateIndex();
			
			epa.putMowblyListViewInCache(pn, rootView);
		}
		
		// Applied on both paths, since showIndex may have changed while the view was cached.
		LinearLayout sideindex = rootView.findViewById(R.id.sideIndex);
		if(!showIndex) {
			sideindex.setVisibility(View.GONE);
		} else {
			sideindex.setVisibility(View.VISIBLE);
		}
		
		return rootView;
	}
	
	/**
	 * Rebuilds the side index labels from the adapter's groups and installs the touch listener.
	 * With no groups it clears the index and returns early, leaving the listener unset.
	 */
	public void updateIndex() {
		LinearLayout sideindex = rootView.findViewById(R.id.sideIndex);
		sideindex.removeAllViews();
		
		List<Object[]> alphabets = adapter.getAlphabets();
	
		indexListSize = alphabets.size();
		if (indexListSize < 1) {
			return;
		}
	
		// About 20 pixels per label; e.g. a height of 200 allows 10 labels.
		int indexMaxSize = (int) Math.floor(sideindex.getHeight() / 20);
	
		int tmpIndexListSize = indexListSize;
		// Halves until the labels fit: 26 groups with room for 10 go 26, 13, 6.
		while (tmpIndexListSize > indexMaxSize) {
			tmpIndexListSize = tmpIndexListSize / 2;
		}
	
		double delta;
		if (tmpIndexListSize > 0) {
			// Integer division before widening: 26 / 6 gives a step of 4, so labels 1, 5, 9, …, 25
			// are drawn, seven in all. A height of 0 leaves tmpIndexListSize at 0, a step of 1,
			// and every group is drawn.
			delta = indexListSize / tmpIndexListSize;
		} else {
			delta = 1;
		}
	
		for (double i = 1; i <= indexListSize; i = i + delta) {
			String index = alphabets.get((int)i - 1)[0].toString();
	
			TextView tmpTV = new TextView(getActivity());
			tmpTV.setText(index);
			tmpTV.setGravity(Gravity.CENTER);
			tmpTV.setTextSize(10);
			tmpTV.setTypeface(typeface);
			tmpTV.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			tmpTV.setTextColor(Color.rgb(43, 90, 84));
			sideindex.addView(tmpTV);
		}
		
		sideIndexHeight = sideindex.getHeight();
		
		// Returning false lets the touch reach the activity's gesture detector as well.
		sideindex.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
    			// Now you know coordinates of touch
    			sideIndexX = event.getX();
    			sideIndexY = event.getY();
    			displayListItem();
    			return false;
    		}
		});
	}
	
	
	/**
	 * Maps sideIndexY to a group by giving each group an equal slice of the index height. With a
	 * height of 260 and 13 groups each slice is 20 pixels, so y = 45 picks group 2, the third
	 * letter, and the list jumps to that header. With no groups the slice is infinite, position 0
	 * fails the size check and nothing happens.
	 */
	public void displayListItem() {
		LinearLayout sideindex = rootView.findViewById(R.id.sideIndex);
		sideIndexHeight = sideindex.getHeight();
		// compute number of pixels for every side index item
		
		double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;
		
		// compute the item index for given event position belongs to
		int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
		
		List<Object[]> alphabets = adapter.getAlphabets();
		HashMap<String, Integer> sections = adapter.getSections();
		
		// Touches below the last slice do nothing.
		if (itemPosition < alphabets.size()) {
			int listPos = sections.get(alphabets.get(itemPosition)[0]);
			ListView listview = rootView.findViewById(R.id.clist);
			listview.setSelection(listPos);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
    public void onStart() {
    	super.onStart();
    }
	
	
	/**
	 * Opening clears the text, hides the index, focuses the box and asks for the keyboard. Closing
	 * hides the keyboard, restores the index if showIndex allows, and regroups the full list when
	 * any search text remained before clearing it.
	 */
	public void toggleSearch() {
		int visible = rootView.findViewById(R.id.searchEditText).getVisibility();
		
		EditText editTextSearchFilter = rootView.findViewById(R.id.searchEditText);
		View sidebar = rootView.findViewById(R.id.sideIndex);
		
		if(visible == View.GONE) {
			editTextSearchFilter.setText(MowblyListAdapter.EMPTY);
			sidebar.setVisibility(View.GONE);
			editTextSearchFilter.setVisibility(View.VISIBLE);
			editTextSearchFilter.requestFocus(View.FOCUS_DOWN);
			
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editTextSearchFilter, InputMethodManager.SHOW_IMPLICIT);
		} else {
			hideSoftKeyboard();
			editTextSearchFilter.setVisibility(View.GONE);
			if (showIndex) sidebar.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(editTextSearchFilter.getText())) {
				resetAdapter(true);
				editTextSearchFilter.setText(MowblyListAdapter.EMPTY);
			}
		}
	}
	
	/**
	 * Uses the superclass's activity field and does nothing when there is none or it is finishing.
	 */
	public void hideSoftKeyboard() {
		if(activity == null || activity.isFinishing()) {
			return;
		}
		EditText editTextSearchFilter = rootView.findViewById(R.id.searchEditText);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editTextSearchFilter.getWindowToken(), 0);
	}

	/* Getter and Setters */
	public String getDbPath() {
		return dbPath;
	}

	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}

	public String getDbQuery() {
		return dbQuery;
	}

	public void setDbQuery(String dbQuery) {
		this.dbQuery = dbQuery;
	}

	public String[] getTitles() {
		return titles;
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
	}

	public String[] getSubtitles() {
		return subtitles;
	}

	public void setSubtitles(String[] subtitles) {
		this.subtitles = subtitles;
	}

	public String getLeftImage() {
		return leftImage;
	}

	public void setLeftImage(String leftImage) {
		this.leftImage = leftImage;
	}

	public String getRightImage() {
		return rightImage;
	}

	public void setRightImage(String rightImage) {
		this.rightImage = rightImage;
	}

	public boolean isRightAction() {
		return rightAction;
	}

	public void setRightAction(boolean rightAction) {
		this.rightAction = rightAction;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public boolean isShowIndex() {
		return showIndex;
	}

	public void setShowIndex(boolean showIndex) {
		this.showIndex = showIndex;
	}
	
	/**
	 * A new filter object is made on each call.
	 */
	public Filter getListFilter() {
		return new MowblyListFilter();
	}
	
	/* Inner Classes */
	public class SideIndexGestureListener extends
	GestureDetector.SimpleOnGestureListener {
	
		/**
		 * The scroll distances are the previous position minus the current one, so subtracting
		 * them moves the stored touch point with the finger, starting from the last touch on the
		 * index.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
	
			sideIndexX = sideIndexX - distanceX;
			sideIndexY = sideIndexY - distanceY;
	
			if (sideIndexX >= 0 && sideIndexY >= 0) {
				displayListItem();
			}
	
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
	
	/**
	 * Filters once the text has three or more characters; prev holds the last filtered text and is
	 * null when the full list is shown.
	 */
	public class MowblyTextWatcher implements TextWatcher {
		
		protected String prev = null;
		protected boolean preventReset = false; 
		
		@Override
		public void afterTextChanged(final Editable s) {
			String st = s.toString();
			if (st.length() >= 3) {
				prev = st;
				adapter.getFilter().filter(st);
			} else if (prev != null) {
				prev = null;
				if (!preventReset) {
					resetAdapter(true);
				}
				preventReset = false;
			}
		}
	
		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}
	
		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}
	}
	
	/**
	 * The Class MowblyListFilter.
	 */
	@SuppressLint("DefaultLocale")
	public class MowblyListFilter extends Filter {
		
	    /* (non-Javadoc)
	     * @see android.widget.Filter#publishResults(java.lang.CharSequence, android.widget.Filter.FilterResults)
	     */
	    @Override
		protected void publishResults(final CharSequence constraint, final FilterResults results) {
	        // publishResults runs on the UI thread, where the adapter rows may be replaced. A filter
	        // whose text is no longer the search text (deleted or changed meanwhile) publishes nothing.
	        if (!constraint.toString().equals(((MowblyTextWatcher) rootView.findViewById(R.id.searchEditText).getTag()).prev)) {
	        	return;
	        }
	        // Filtered results hold only items, with no section headers.
	        if(results.count == 0) {
	        	adapter.setRows(new ArrayList<MowblyListAdapter.Row>());
	            adapter.notifyDataSetChanged();
	        } else {
	            List<MowblyListAdapter.Row> filterdata = (List<MowblyListAdapter.Row>)results.values;
	            adapter.setRows(filterdata);
	            adapter.notifyDataSetChanged();
	        }
	    }
	    
	    /* (non-Javadoc)
	     * @see android.widget.Filter#performFiltering(java.lang.CharSequence)
	     */
	    @Override
		protected FilterResults performFiltering(final CharSequence constraint) {
	        FilterResults oReturn = new FilterResults();
	        List<MowblyListAdapter.Row> results = new ArrayList<MowblyListAdapter.Row>();
	        String filter = constraint.toString().toLowerCase();
	        
	        JsonArray data = adapter.getData();
	        JsonElement row;
	        for (int i = 0; i < data.size(); i++) {
	        	row = data.get(i);
	        	if (row.toString().toLowerCase().contains(filter.toString())) {
	        		results.add(new MowblyListAdapter.Item(row.getAsJsonObject()));
	            }
	        }
	        
	        oReturn.count = results.size();
            oReturn.values = results;
	        
	        return oReturn;
	    }
	}
	
}
