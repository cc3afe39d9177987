/*
 * A CursorLoader whose background load returns the repository's queryReserveLog cursor for the
 * flight id fixed at construction; the URI, projection, selection and sort order handed to the
 * superclass play no part in that load.
 */
package com.cyriria.parajournal.database;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

class ReserveLogLoader extends CursorLoader {
	final FlightLogDatabase repository;
	final long flightId;
	ReserveLogLoader(FlightLogDatabase _repo, Context context, Uri uri, String[] projection, String selection,
					 String[] selectionArgs, String sortOrder, long _flightId) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
		repository = _repo;
		flightId = _flightId;
	}

	@Override
	public Cursor loadInBackground() {
		return repository.queryReserveLog(flightId);
	}
}
