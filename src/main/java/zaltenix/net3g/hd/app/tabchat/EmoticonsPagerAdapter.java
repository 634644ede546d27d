/*
 * Splits the emoticon path list into pages of 24 and builds a GridView for each page on demand.
 * Each grid is backed by an EmoticonsGridAdapter over a copy of that page's slice and shares the
 * one listener.
 */
package zaltenix.net3g.hd.app.tabchat;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

import zaltenix.net3g.hd.app.screen.R;

/**
 * The emoticon picker's pages, each a grid of up to NO_OF_EMOTICONS_PER_PAGE emoticons.
 */
public class EmoticonsPagerAdapter extends PagerAdapter {
	private static final int NO_OF_EMOTICONS_PER_PAGE = 24;
	private Activity mActivity;
	private ArrayList<String> paths;
	private EmoticonsGridAdapter.KeyClickListener mListener;

	public EmoticonsPagerAdapter(Activity activity, ArrayList<String> paths,
			EmoticonsGridAdapter.KeyClickListener listener) {
		this.mActivity = activity;
		this.paths = paths;
		this.mListener = listener;
	}

	@Override
	public int getCount() {
		// Ceiling division: 50 paths give (50 + 23) / 24 = 3 pages, and an empty list gives 0.
		return (paths.size() + NO_OF_EMOTICONS_PER_PAGE - 1) / NO_OF_EMOTICONS_PER_PAGE;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View layout = mActivity.getLayoutInflater().inflate(R.layout.emoticons_grid, null);
		int start = position * NO_OF_EMOTICONS_PER_PAGE;
		// The last page may be short: with 50 paths, page 2 covers indices 48 to 50, which is two
		// emoticons.
		int end = Math.min(start + NO_OF_EMOTICONS_PER_PAGE, paths.size());
		GridView grid = (GridView) layout.findViewById(R.id.emoticons_grid);
		// The copied slice does not change with later edits to paths.
		grid.setAdapter(new EmoticonsGridAdapter(mActivity, new ArrayList<String>(paths.subList(start, end)), mListener));
		((ViewPager) container).addView(layout);
		return layout;
	}

	@Override
	public void destroyItem(View container, int position, Object view) {
		((ViewPager) container).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page layout returned by instantiateItem serves as its own key.
		return view == object;
	}
}
