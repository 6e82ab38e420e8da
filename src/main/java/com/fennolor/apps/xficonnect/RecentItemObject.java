/*
 * Holds the fields of one item in a recent list: title, artist, alphabet, art and icon values,
 * positions, view state, type, source, file name and URL path. It is a mutable bean with one
 * getter and one setter per field, and it has no validation, equality or copying.
 */
package com.fennolor.apps.xficonnect;

public class RecentItemObject {

	private String title;
	private int albumArt;
	private int sourceIcon;
	private String artist;
	private int index;
	private int viewState;
	private int type;
	private int prefIndex;
	private String urlPath;
	private int source;
	private String fileName;
	private String alphabet;

	/**
	 * Argument order differs from field order: alphabet comes third, albumArt fourth, and fileName
	 * comes before urlPath. Several parameters are adjacent ints, so swapped arguments still
	 * compile.
	 */
	public RecentItemObject(String title, String artist, String alphabet, int albumArt,
			int sourceIcon, int index, int viewState, int type, int prefIndex, String fileName,
							String urlPath, int source) {
		this.title = title;
		this.albumArt = albumArt;
		this.sourceIcon = sourceIcon;
		this.artist = artist;
		this.alphabet = alphabet;

		// index and prefIndex are stored separately, and setting one never changes the other.
		this.index = index;
		this.viewState = viewState;
		this.type = type;
		this.prefIndex = prefIndex;
		this.fileName = fileName;
		this.urlPath = urlPath;
		this.source = source;
	}

	public String getAlphabet() {
		return alphabet;
	}

	/**
	 * Setters only replace the stored value. Nothing recomputes alphabet from title or keeps other
	 * fields in step.
	 */
	public void setAlphabet(String alphabet) {
		this.alphabet = alphabet;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAlbumArt() {
		return albumArt;
	}

	public void setAlbumArt(int albumArt) {
		this.albumArt = albumArt;
	}

	public int getSourceIcon() {
		return sourceIcon;
	}

	public void setSourceIcon(int sourceIcon) {
		this.sourceIcon = sourceIcon;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getViewState() {
		return viewState;
	}

	public void setViewState(int viewState) {
		this.viewState = viewState;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPrefIndex() {
		return prefIndex;
	}

	public void setPrefIndex(int prefIndex) {
		this.prefIndex = prefIndex;
	}

	public String getUrlPath() {
		return urlPath;
	}

	public void setUrlPath(String urlPath) {
		this.urlPath = urlPath;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}
}
