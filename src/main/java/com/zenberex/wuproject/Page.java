/*
 * Plain holder for the parts of a page: header, footer and sidebar blocks, the main content as an
 * ordered list of blocks, and lists of style and script entries. Setters store the given
 * references as they are, and the three lists stay null until set.
 */
package com.zenberex.wuproject;

import java.util.ArrayList;

public class Page {
	private Block header;
	private Block footer;
	private Block sidebar;
	private ArrayList<String> styles = null;
	private ArrayList<String> scripts = null;

	private ArrayList<Block> main = null;

	public Block getHeader() {
		return header;
	}

	public void setHeader(Block header) {
		this.header = header;
	}

	public Block getFooter() {
		return footer;
	}

	public void setFooter(Block footer) {
		this.footer = footer;
	}

	public Block getSidebar() {
		return sidebar;
	}

	public void setSidebar(Block sidebar) {
		this.sidebar = sidebar;
	}

	public ArrayList<String> getStyles() {
		return styles;
	}

	public void setStyles(ArrayList<String> styles) {
		this.styles = styles;
	}

	public ArrayList<String> getScripts() {
		return scripts;
	}

	public void setScripts(ArrayList<String> scripts) {
		this.scripts = scripts;
	}

	public ArrayList<Block> getMain() {
		return main;
	}

	public void setMain(ArrayList<Block> main) {
		this.main = main;
	}
}
