/*
 * Wraps a BaseAdapter in the library's swipe-to-dismiss-with-undo adapter and adds a hook for undo
 * events. Each of onUndoShown and onUndo first lets the superclass handle the row, then passes the
 * same view and position to the OnUndoCallback given at construction.
 */
package com.tordanor.telugusamethalu.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter;

public class SimpleSwipeUndoAdapterExtension extends SimpleSwipeUndoAdapter {

	private final OnUndoCallback mOnUndoCallback;

	public SimpleSwipeUndoAdapterExtension(@NonNull final BaseAdapter baseAdapter, @NonNull final Context context,
			@NonNull final OnDismissCallback callback,
			@NonNull final OnUndoCallback undoCallback) {
		super(baseAdapter, context, callback);
		mOnUndoCallback = undoCallback;
	}

	@Override
	public void onUndoShown(@NonNull final View v, final int i) {
		super.onUndoShown(v, i);
		mOnUndoCallback.onUndoShown(v, i);
	}

	@Override
	public void onUndo(@NonNull final View v, final int i) {
		super.onUndo(v, i);
		mOnUndoCallback.onUndo(v, i);
	}

	public interface OnUndoCallback {

		void onUndo(@NonNull final View v, final int i);

		void onUndoShown(@NonNull final View v, final int i);

	}

}
