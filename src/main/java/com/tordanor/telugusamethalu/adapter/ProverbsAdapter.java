/*
 * Supplies proverb rows to a list that supports swipe-to-dismiss with undo. Each row shows a
 * proverb's text, its meaning when there is one, a favorite heart and a share icon. getView
 * inflates and wires a row once, keeps its views in a ViewHolder stored as the row's tag, and then
 * rebinds that holder on every call, including for recycled rows. Heart clicks go to the Callbacks
 * set through setRowClickedCallback, while share clicks start a chooser directly from the Context.
 * The heart is hidden whenever the hosting ProverbsActivity reports that it shows favorites only,
 * and getUndoView supplies the row shown after a swipe.
 */
package com.tordanor.telugusamethalu.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tordanor.telugusamethalu.ProverbsActivity;
import com.tordanor.telugusamethalu.R;
import com.tordanor.telugusamethalu.data.Proverb;
import com.tordanor.telugusamethalu.db.ProverbsDB;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;

import java.util.List;

public class ProverbsAdapter extends BaseAdapter implements UndoAdapter {
	protected LayoutInflater mInflater;
	private List<Proverb> mItems;
	private Context mContext;
	/**
	 * Never null, because it starts as the no-op callbacks and setRowClickedCallback restores them
	 * when given null, so the click handlers need no null check.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * A callback interface that is notified when the favorite toggle of a row
	 * is clicked.
	 */
	public interface Callbacks {
		/**
		 * Callback when a favorite button is toggled on the row.
		 */
		void onFavoriteToggleClicked(String proverbId, boolean isFavorite);
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used when no callback has been set.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onFavoriteToggleClicked(String proverbId, boolean isFavorite) {

		}

	};

	public ProverbsAdapter(Context context, List<Proverb> items, boolean shouldShowFavIcon) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mItems = items;
	}

	/**
	 * Returns false unless the Context is a ProverbsActivity, in which case it returns that
	 * activity's own flag; getView reads it on every call, so the heart follows the activity's
	 * current mode.
	 */
	public boolean isShowFavoriteProverbsOnly() {
		boolean isShowFavoriteProverbsOnly = false;
		if (mContext instanceof ProverbsActivity) {
			isShowFavoriteProverbsOnly = ((ProverbsActivity) mContext).isShowFavoriteProverbsOnly();
		}
		return isShowFavoriteProverbsOnly;
	}

	/**
	 * Passing null restores the no-op callbacks instead of storing null.
	 */
	public void setRowClickedCallback(Callbacks rowClickedCallback) {
		if (rowClickedCallback == null) {
			mCallbacks = sDummyCallbacks;
		} else {
			mCallbacks = rowClickedCallback;
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are kept as strings and parsed here, so each id must be a decimal number within long
		// range or Long.parseLong throws NumberFormatException.
		return Long.parseLong(mItems.get(position).getId());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final boolean shouldShowFavIcon = !isShowFavoriteProverbsOnly();
		final ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_default, parent, false);
			holder = new ViewHolder();
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			holder.icon1 = (TextView) convertView.findViewById(R.id.icon_favorite);
			holder.icon1.setVisibility(shouldShowFavIcon ? View.VISIBLE : View.GONE);
			if (shouldShowFavIcon) {
				holder.icon1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the id from the tag set at bind time instead of capturing the
						// position, so a recycled row reports the proverb it currently shows.
						String proverbId = holder.text1.getTag().toString();
						// True when the heart currently shows the empty glyph, meaning the proverb
						// is not yet a favorite.
						boolean isFavorite = holder.icon1.getText().toString()
								.equals(mContext.getString(R.string.fontello_heart_empty));
						mCallbacks.onFavoriteToggleClicked(proverbId, isFavorite);
					}
				});
			}
			holder.icon2 = (TextView) convertView.findViewById(R.id.icon_share);
			holder.icon2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// holder.shareText is read at click time, so the message uses the proverb most
					// recently bound to this row.
					String shareMsg = mContext.getString(R.string.share_text, mContext.getString(R.string.app_name),
							holder.shareText);
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
					sendIntent.setType("text/plain");
					mContext.startActivity(Intent.createChooser(sendIntent,
							mContext.getString(R.string.context_menu_share_with)));
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Proverb proverb = mItems.get(position);
		holder.text1.setText(proverb.getText());
		holder.text1.setTag(proverb.getId());
		holder.text2.setText(proverb.getMeaning());
		// A null or empty meaning hides the second line, so the row shows only the text.
		holder.text2.setVisibility(TextUtils.isEmpty(proverb.getMeaning()) ? View.GONE : View.VISIBLE);

		// Visibility is reset on each bind because a recycled row may have been inflated while the
		// other mode applied.
		holder.icon1.setVisibility(shouldShowFavIcon ? View.VISIBLE : View.GONE);
		if (shouldShowFavIcon) {
			// The heart glyph is chosen on each bind by checking whether the favorite ids from
			// ProverbsDB contain this proverb's id.
			holder.icon1.setText(ProverbsDB.getInstance(mContext).getFavoriteProverbsIds().contains(proverb.getId()) ? R.string.fontello_heart_full
					: R.string.fontello_heart_empty);
		}

		// Proverb.toString supplies the text, plus a Meaning section when there is one.
		holder.shareText = proverb.toString();
		return convertView;
	}

	/**
	 * Caches a row's views and its share message; it is stored as the row view's tag so the view
	 * lookups happen once per inflation.
	 */
	private static class ViewHolder {
		public TextView text1;
		public TextView text2;
		public TextView icon1;
		public TextView icon2;
		public String shareText;
	}

	@Override
	@NonNull
	public View getUndoView(final int position, @Nullable final View convertView, @NonNull final ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.list_item_undo_view, parent, false);
		}
		return view;
	}

	@Override
	@NonNull
	public View getUndoClickView(@NonNull final View view) {
		return view.findViewById(R.id.undo_button_travel);
	}
}
