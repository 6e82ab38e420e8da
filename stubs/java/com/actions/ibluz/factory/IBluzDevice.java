// Stand-in for Actions' ibluz SDK (com.actions.ibluz), which no registry serves: the device
// connector type the app holds (it calls none of its members).
package com.actions.ibluz.factory;

public interface IBluzDevice {
}
