/*
 * Declares an empty package-private abstract class whose only role in the shown code is
 * implementing SharedMarker.
 */
package com.fennolor.xfial;

abstract class AbstractUserCallback implements SharedMarker {

}
