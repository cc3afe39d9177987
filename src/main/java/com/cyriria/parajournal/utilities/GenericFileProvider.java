/*
 * Subclass of the support library FileProvider that adds no behavior of its own.
 */
package com.cyriria.parajournal.utilities;

public class GenericFileProvider extends android.support.v4.content.FileProvider {}
