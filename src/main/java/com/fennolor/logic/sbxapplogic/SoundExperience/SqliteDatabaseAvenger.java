package com.fennolor.logic.sbxapplogic.SoundExperience;

/**
 * The Avenger speakers' profile database. The old dashboard (RecentFragment) only declares a
 * field of this type; no code calls a member of it.
 */
public class SqliteDatabaseAvenger {
}
