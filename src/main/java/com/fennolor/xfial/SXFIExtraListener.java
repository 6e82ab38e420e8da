/*
 * Public marker interface with no methods, so implementing it adds no behaviour.
 */
package com.fennolor.xfial;

public interface SXFIExtraListener {
}
