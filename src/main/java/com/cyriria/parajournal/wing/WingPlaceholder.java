/*
 * Empty package-private class with no members or behaviour.
 */
package com.cyriria.parajournal.wing;

class WingPlaceholder {
}
