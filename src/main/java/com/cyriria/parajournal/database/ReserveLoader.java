/*
 * A CursorLoader whose background load returns queryReserves() from the repository given at
 * construction, rather than a query on the passed URI, projection and selection.
 */
package com.cyriria.parajournal.database;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

class ReserveLoader extends CursorLoader  {
	final FlightLogDatabase repository;
	ReserveLoader(FlightLogDatabase _repo, Context context, Uri uri, String[] projection, String selection,
				  String[] selectionArgs, String sortOrder) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
		repository = _repo;
	}

	@Override
	public Cursor loadInBackground() {
		return repository.queryReserves();
	}
}
