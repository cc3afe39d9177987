/*
 * A CursorLoader whose background load takes its cursor from FlightLogDatabase.queryFlightsSorted,
 * passing the index fixed at construction, instead of querying the content URI it was given.
 */
package com.cyriria.parajournal.database;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

class FlightLoader extends CursorLoader  {
	final FlightLogDatabase repository;
	final int index;
	FlightLoader(FlightLogDatabase _repo, Context context, Uri uri, String[] projection, String selection,
				 String[] selectionArgs, String sortOrder, int _index) {
		super(context, uri, projection, selection, selectionArgs, sortOrder);
		repository = _repo;
		index = _index;
	}

	@Override
	public Cursor loadInBackground() {
		return repository.queryFlightsSorted(index);
	}
}
