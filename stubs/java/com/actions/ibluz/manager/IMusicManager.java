// Stand-in for Actions' ibluz SDK (com.actions.ibluz), which no registry serves: the card music
// manager type the app holds (it calls none of its members).
package com.actions.ibluz.manager;

public interface IMusicManager {
}
