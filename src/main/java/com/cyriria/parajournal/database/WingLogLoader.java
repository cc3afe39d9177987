/*
 * A CursorLoader that loads, in the background, the repository's wing log cursor for the wing key
 * fixed at construction, bypassing the URI query arguments handed to the superclass.
 */
package com.cyriria.parajournal.database;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

class WingLogLoader  extends CursorLoader {
	final FlightLogDatabase repository;
	final String key;

	WingLogLoader(FlightLogDatabase _repo, Context context, Uri uri, String[] projection, String selection,
				  String[] selectionArgs, String sortOrder, String _key) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
		repository = _repo;
		key = _key;
	}

	@Override
	public Cursor loadInBackground() {
		return repository.queryWingLogByWing(key);
	}
}
