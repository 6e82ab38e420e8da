package com.fennolor.logic.sbxapplogic.SoundExperience;

/**
 * The store of sound experience profiles. The old dashboard (RecentFragment) only declares a
 * field of this type; no code calls a member of it.
 */
public class SbxSoundExpProfileDBHelper {
}
