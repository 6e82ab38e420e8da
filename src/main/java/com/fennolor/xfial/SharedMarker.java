/*
 * Declares an empty package-private interface with no methods or constants.
 */
package com.fennolor.xfial;

interface SharedMarker {
}
