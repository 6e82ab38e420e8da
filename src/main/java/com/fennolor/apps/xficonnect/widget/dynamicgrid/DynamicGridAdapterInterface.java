/*
 * Contract a grid adapter implements so items can be moved between positions and its column count
 * read.
 */
package com.fennolor.apps.xficonnect.widget.dynamicgrid;

public interface DynamicGridAdapterInterface {

    public void reorderItems(int originalPosition, int newPosition);

    public int getColumnCount();
}
