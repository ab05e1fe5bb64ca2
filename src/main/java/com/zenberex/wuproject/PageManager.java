/*
 * Maps request names to files under the pages folder taken from ServerConfig when constructed, and
 * reports results and failures as strings rather than throwing. getPage picks a branch by the
 * name's suffix and strips that suffix. It then reads page.jsona or init.jsona, builds HTML with
 * PageWork, or saves built HTML. doPageHtml serves a stored index.html before building, and it
 * applies access rules by name prefix. isInPagePath checks by canonical path that a target stays
 * inside the pages folder before a build, a save or a JSON write.
 */
package com.zenberex.wuproject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpSession;

public class PageManager {
	
	/**
	 * Root folder that every page name is resolved against; names start with "/" and File joins
	 * them beneath this folder.
	 */
	private File m_pagePath = null;
	/**
	 * PageFilter matches these suffixes to decide which ".page" URLs go to the page servlet;
	 * getPage answers only some of them and returns null for others such as ".page/allJsons".
	 */
	public static final String UsedSuffix[] = { ".page", ".page/", ".page/allJsons",
	".page/allFiles", ".page/page.jsona", ".page/index.html", "header2.htm", ".jsonaSave", ".jsonx", ".chartImage",
			".json", ".jsonSave", "/edit", ".page/init.html", ".page/init.imageSize", ".page/init.jsona", ".page/_.test",
			".page/page.save" };

	
	
	public PageManager() {
		m_pagePath = ServerConfig.getInstance().getPagesPath();
	}

	/**
	 * 保存文件块的数据。
	 */
	public String saveBlockJson(String name, String jsonContent, HttpSession session) {
		if (name.endsWith("@page.jsonaSave")) {
			System.err.println("save block json");
			int pos = name.lastIndexOf("/");
			if (pos != -1) {
				String idName = name.substring(pos + 1, name.length() - 15);
				String pageName = name.substring(0, pos);
				if (pageName.endsWith(".page")) {
					File thePath = new File(m_pagePath, pageName);

					if (thePath.exists()) {
						File pageJsonFile = new File(thePath, "page.json");
						if (pageJsonFile.exists()) {
							return storeBlockJson(pageName, idName, jsonContent, session);
						} else {
							return "Page:" + pageName + "'s page.json file is not exist!";
						}
					} else {
						return "Page:" + pageName + " is not exist!";
					}
				}
			}
		}
		return null;
	}

	public String getPage(String name, HttpSession session) {
		// Each branch removes only the file part, leaving the page folder: ".page/page.jsona" and
		// ".page/index.html" drop 11 characters ("/page.jsona", "/index.html"), ".page/page.save"
		// drops 10, and ".page/" drops its trailing slash.
		if (name.endsWith(".page/page.jsona")) {
			String pageName = name.substring(0, name.length() - 11);
			File thePath = new File(m_pagePath, pageName);
			if (thePath.exists()) {
				File pageJsonFile = new File(thePath, "page.jsona");
				if (pageJsonFile.exists()) {
					return getPageContent(pageJsonFile);
				} else {
					return WebUtil.warning("Page:" + pageName + "'s page.json file is not exist!");
				}
			} else {
				return "Page:" + pageName + " is not exist!";
			}

		} else if (name.endsWith(".page/init.jsona")) {
			String pageName = name.substring(0, name.length() - 11);
			File thePath = new File(m_pagePath, pageName);
			if (thePath.exists()) {
				File initJsonFile = new File(thePath, "init.jsona");
				if (initJsonFile.exists()) {
					return getPageContent(initJsonFile);
				} else {
					return WebUtil.warning("Page:" + pageName + "'s init.json file is not exist!");
				}
			} else {
				return "Page:" + pageName + " is not exist!";
			}
		} else if (name.endsWith("@page.jsona")) {
			int pos = name.lastIndexOf("/");
			if (pos != -1) {
				String idName = name.substring(pos + 1, name.length() - 11);
				String pageName = name.substring(0, pos);
				if (pageName.endsWith(".page")) {
					File thePath = new File(m_pagePath, pageName);

					if (thePath.exists()) {
						File pageJsonFile = new File(thePath, "page.json");
						if (pageJsonFile.exists()) {
							return getBlockJson(pageName, idName, session);
						} else {
							return "Page:" + pageName + "'s page.json file is not exist!";
						}
					} else {
						return "Page:" + pageName + " is not exist!";
					}
				}
			}
		} else if (name.endsWith(".page")) {
			return doPageHtml(name, session);
		} else if (name.endsWith(".page/")) {
			return doPageHtml(name.substring(0, name.length() - 1), session);
		} else if (name.endsWith(".page/index.html")) {
			return doPageHtml(name.substring(0, name.length() - 11), session);
		} else if (name.endsWith(".page/page.save")) {
			return doPageSave(name.substring(0, name.length() - 10), session);
		}
		return null;
	}

	private String doPageHtml(String name, HttpSession session) {
		// the access checks below read the name without "." and ".." segments
		String pageName = new File(name).toPath().normalize().toString().replace(File.separatorChar, '/');
		// pageName had its separators turned back into "/", so the prefix checks below also match
		// where File uses another separator.
		File thePath = new File(m_pagePath, pageName);
		if (thePath.exists() && isInPagePath(thePath)) {
			File pageHtmlFile = new File(thePath, "index.html");
			// A stored index.html, as written by doPageSave, wins over page.jsona, so edits to
			// page.jsona show only after the page is saved again.
			if (pageHtmlFile.exists()) {
				return getPageContent(pageHtmlFile);
			} else {
				File pageJsonFile = new File(thePath, "page.jsona");
				if (pageJsonFile.exists()) {
					try {
						// Names under /后台管理 need test mode or a session with an account and
						// isAdmin set to true; a missing isAdmin denies access.
						if(pageName.startsWith("/后台管理")) {
							if (ServerConfig.getInstance().isTest()) {
								PageWork pageWork = new PageWork(pageName, pageJsonFile);
								return pageWork.buildPage(session);
							} else if (session != null) {
								String account = (String) session.getAttribute("account");
								Boolean isAdmin = (Boolean) session.getAttribute("isAdmin");
								if (account != null && isAdmin != null && isAdmin == true) {
									PageWork pageWork = new PageWork(pageName, pageJsonFile);
									return pageWork.buildPage(session);
								} else {
									return "没有访问页面 " + pageName + " 的权限！";
								}
							} else {
								return "没有访问页面 " + pageName + " 的权限！";
							}
						}else if(pageName.startsWith("/帮助")) {
							// Names under /帮助 build in test mode or with any session.
							if (ServerConfig.getInstance().isTest()) {
								PageWork pageWork = new PageWork(pageName, pageJsonFile);
								return pageWork.buildPage(session);
							} else if (session != null) {
								PageWork pageWork = new PageWork(pageName, pageJsonFile);
								return pageWork.buildPage(session);
							} else {
								return "没有访问页面 " + pageName + " 的权限！";
							}
						}else {
							// Other pages need an account accepted by RoleManager, and fall back
							// to test mode when that check fails.
							boolean canAccess  = false;
							if(session!= null) {
								String account = (String) session.getAttribute("account");
								if(account != null) {
									canAccess = checkAccess(account, pageName);
								}
							}
							if(canAccess) {
								PageWork pageWork = new PageWork(pageName, pageJsonFile);
								return pageWork.buildPage(session);
							}else {
								if (ServerConfig.getInstance().isTest()) {
									PageWork pageWork = new PageWork(pageName, pageJsonFile);
									return pageWork.buildPage(session);
									
								}else{
									return "没有访问页面 " + pageName + " 的权限！";
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						return ex.getMessage();
					}
				} else {
					return "Page:" + pageName + "'s page.jsona file is not exist!";
				}
			}
		} else {
			return "Page:" + pageName + " is not exist!";
		}
	}
	
	private boolean checkAccess(String account,String pageName) {
		return RoleManager.getInstance().checkPageAccess(account, pageName);
	}

	/**
	 * Builds the page from page.jsona and writes the HTML into the folder's index.html,
	 * overwriting it, so later requests for the page serve this copy.
	 */
	private String doPageSave(String name, HttpSession session) {
		String pageName = name;
		File thePath = new File(m_pagePath, pageName);
		if (thePath.exists() && isInPagePath(thePath)) {
			File pageJsonFile = new File(thePath, "page.jsona");
			if (pageJsonFile.exists()) {
				try {
					PageWork pageWork = new PageWork(pageName, pageJsonFile);
					String pageContent = pageWork.buildPage(session);

					File pageHtmlFile = new File(thePath, "index.html");
					PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(pageHtmlFile), "UTF-8"));
					writer.write(pageContent);
					writer.flush();
					writer.close();
					return "Save file ok!";
				} catch (Exception ex) {
					ex.printStackTrace();
					return ex.getMessage();
				}

			} else {
				return "Page:" + pageName + "'s page.jsona file is not exist!";
			}
		} else {
			return "Page:" + pageName + " is not exist!";
		}
	}

	/**
	 * Both paths are made canonical, which resolves "..", and the base gets a trailing separator
	 * so a sibling such as "/pages2" is not taken as inside "/pages"; an IOException counts as
	 * outside.
	 */
	private boolean isInPagePath(File file) {
		try {
			String base = m_pagePath.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * pageName here is the file's own path under the pages folder, not a page folder; the file is
	 * overwritten in UTF-8.
	 */
	public String savePageJson(String pageName, String jsonContent) {
		File pageJsonFile = new File(m_pagePath, pageName);
		if (!isInPagePath(pageJsonFile)) {
			return WebUtil.warning("Page:" + pageName + " is not in the pages folder!");
		}
		System.err.println("save file*********************" + pageJsonFile.toString());
		try {
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(pageJsonFile), "UTF-8"));
			writer.write(jsonContent);
			writer.flush();
			writer.close();
			return WebUtil.success("Save json file ok!");
		} catch (Exception ex) {
			ex.printStackTrace();
			return WebUtil.alert(ex);
		}
	}

	/**
	 * Returns null for a missing file; in the result every line, the last one included, ends with
	 * "\r\n", whatever line endings the file used.
	 */
	public String getPageContent(File pageFile) {
		if (pageFile.exists()) {
			StringBuffer strBuff = new StringBuffer();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(pageFile), "UTF-8"));
				String line = reader.readLine();
				// drop the UTF-8 byte order mark
				if(line != null && line.startsWith("\uFEFF")) {
					line = line.substring(1);
				}
				while (line != null) {
					strBuff.append(line);
					strBuff.append("\r\n");
					line = reader.readLine();
				}
				reader.close();
				return strBuff.toString();
			} catch (Exception ex) {
				ex.printStackTrace();
				return ex.getMessage();
			}
		}
		return null;

	}

	/**
	 * The id is trimmed, and an empty id is refused before any file is checked; exceptions from
	 * PageWork come back as their message.
	 */
	public String getBlockJson(String pageName, String idName, HttpSession session) {
		idName = idName.trim();
		if (idName.length() == 0) {
			return "the id of this block is empty!";
		} else {
			File thePath = new File(m_pagePath, pageName);
			if (thePath.exists()) {
				File pageJsonFile = new File(thePath, "page.jsona");
				if (pageJsonFile.exists()) {
					try {
						new PageWork(pageName, pageJsonFile);
						return "Can not find json for id:" + idName;
					} catch (Exception ex) {
						ex.printStackTrace();
						return ex.getMessage();
					}
				} else {
					return "Page:" + pageName + "'s page.json file is not exist!";
				}
			} else {
				return "Page:" + pageName + " is not exist!";
			}
		}
	}

	/**
	 * Uses the same id and folder checks as getBlockJson, but requires page.json rather than
	 * page.jsona.
	 */
	public String storeBlockJson(String pageName, String idName, String jsonContent, HttpSession session) {
		idName = idName.trim();
		if (idName.length() == 0) {
			return "the id of this block is empty!";
		} else {
			File thePath = new File(m_pagePath, pageName);
			if (thePath.exists()) {
				File pageJsonFile = new File(thePath, "page.json");
				if (pageJsonFile.exists()) {
					try {
						new PageWork(pageName, pageJsonFile);
						return "save block json failed!";
					} catch (Exception ex) {
						ex.printStackTrace();
						return ex.getMessage();
					}
				} else {
					return "Page:" + pageName + "'s page.json file is not exist!";
				}
			} else {
				return "Page:" + pageName + " is not exist!";
			}
		}
	}
}
