/*
 * Lists the search categories, each with a config key, a display label, a visible flag and a
 * special flag, and attaches to each category a regex pattern set taken from an
 * MsoConfig.searchpattern. loadPatterns finds each category's pattern through reflection by
 * calling the getter "get" + key, and compiles its regexes. detectType then tests input against
 * the categories in declaration order, and extractQuery reads the search term from the query
 * parameter that the matched pattern names. fromOrdinal and fromTag turn stored ordinals and short
 * tags back into categories.
 */
package com.qihoo.gaia.view.searchview;

import android.text.TextUtils;

import com.qihoo.gaia.bean.MsoConfig;
import com.qihoo.haosou.msearchpublic.util.LogUtil2;
import com.qihoo.haosou.msearchpublic.util.UrlParamParser;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum SearchType {

	WebPage("WebPage","网页",true,false),
	News("News","新闻",true,false),
	App("App","应用",true,false),
	Movie("Movie","视频",true,false),
	Image("Image","图片",true,false),
	Theme("Theme","主题",true,false),
	Wallpaper("Wallpaper","壁纸",true,false),
	Music("Music","音乐",true,false),
	Map("Map","地图",true,false),
	Ask("Ask","问答",true,false),
	/**
	 * Game and Tickets are skipped by loadPatterns, so they never get a pattern, and fromOrdinal
	 * maps them to App and WebPage.
	 */
	Game("Game","游戏",true,true),
	Tickets("Train","网页",true,true),
	Others("Others", "其他",false,false),
	Website("Website", "网址",false,false);
	
	
	private String key;
	private String displayName;
	private boolean visible;
	private boolean special;
	
	/**
	 * Stays null until loadPatterns sets it. Because enum constants are single instances, whatever
	 * is loaded here is seen by every caller.
	 */
	private MsoConfig.searchpattern.pattern pattern;
	
	SearchType(String key,String displayName,boolean visible,boolean special) {
		this.key = key;
		this.displayName = displayName;
		this.visible = visible;
		this.special = special;
	}
	
	public String getKey() {
		return key;
	}


	public MsoConfig.searchpattern.pattern getPattern() {
		return pattern;
	}
	
	public String getDisplayName() {
		return displayName;
	}


	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Game's ordinal 10 returns App and Tickets' ordinal 11 returns WebPage. An ordinal outside 0
	 * to 13, such as -1, returns null.
	 */
	public static SearchType fromOrdinal(int ordinal) {
		if (ordinal == Game.ordinal()) {
			return App;
		} else if (ordinal == Tickets.ordinal()) {
			return WebPage;
		} else {
			for (SearchType type : SearchType.values()) {
				if (type.ordinal() == ordinal) {
					return type;
				}
			}
		
			return null;
		}
	}
	

	public static void loadPatterns(MsoConfig.searchpattern searchPattern) {
		
		if (searchPattern != null) {
		
			for (SearchType type : SearchType.values()) {
				// Cleared before the Game/Tickets skip and before the lookup, so a type whose
				// getter is missing or returns null in the new config loses any pattern loaded
				// earlier.
				type.pattern = null;
				String getterName = "get" + type.getKey();
				if (type == Game || type == Tickets) {
					continue;
				}
				
				// A missing public getter, a failing invoke, a wrong cast or a bad regex is logged
				// and skips only this type.
				try {
					
					Class<? extends MsoConfig.searchpattern> clazz = searchPattern.getClass();
					Method method = clazz.getMethod(getterName);
					if (method != null) {
						MsoConfig.searchpattern.pattern pattern = (MsoConfig.searchpattern.pattern) method.invoke(searchPattern);
						if (pattern != null) {
							// Assigned before compiling, so if a regex fails to compile, the type
							// keeps the pattern with only the regexes compiled before the failure.
							type.pattern = pattern;
							
							//pattern编译
							for (String regexPattern : type.pattern.getPattern()) {
								type.pattern.getPatternCompiled().
										add(Pattern.compile(regexPattern));
							}
						}
					}
					
				} catch (Exception e) {
					LogUtil2.printException(e);
				}
				
			}

		}
	}

	/**
	 * Null or blank input returns Others. Otherwise the trimmed input goes to the first type, in
	 * declaration order, with a matching pattern.
	 */
	public static SearchType detectType(String content) {

		if (!TextUtils.isEmpty(content)) {
			content = content.trim();
			
			for (SearchType type : SearchType.values()) {
				boolean matches = type.matchesPattern(content);
				if (matches) {
					return type;
				}
			}
		}
		
		return Others;
	}


	/**
	 * Uses full-string matching, not a substring search. Returns false when no pattern was loaded
	 * or its compiled list is null.
	 */
	public boolean matchesPattern(String raw) {
		boolean ret = false;
		if (pattern != null) {
			List<Pattern> parray = pattern.getPatternCompiled();
			if (parray != null) {
				for (Pattern pattern : parray) {
					if (pattern != null) {
						Matcher m = pattern.matcher(raw);
						ret = m.matches();
						if (ret) {
							break;
						}
					}
				}
			}
		}

		return ret;
	}
	
	
	/**
	 * Returns "" when there is no pattern, the query key is empty, the parameter is absent, or
	 * decoding fails. For Map, "q=A|B" yields "B"; the split happens before URL-decoding, so an
	 * encoded "%7C" is not split.
	 */
	public String extractQuery(String url) {
		String query = "";
		if (pattern == null) {
			return query;
		}

		String queryKey = pattern.getQuery();

		if (! TextUtils.isEmpty(queryKey)) {
			try {
				Map<String, String> urlParam = UrlParamParser.parseQueryParams(url);
				if (urlParam.containsKey(queryKey)) {
					String value = urlParam.get(queryKey);
					// 地图参数的特殊处理
					if ((this == Map) && ! TextUtils.isEmpty(value)) {
						// 地图参数的query有可能是多个地区名的"|"拼接，如：北京|河北
						String[] names = value.split("\\|");
						if (names.length > 1) {
							value = names[names.length - 1];
						}
					}
					query = URLDecoder.decode(value, "utf-8");
				}
			} catch (UnsupportedEncodingException e) {
				LogUtil2.printException(e);
			} catch (IllegalArgumentException e) {
				LogUtil2.printException(e);
			}
		}

		return query;
	}


    /**
     * Gives "" whenever detection falls back to Others.
     */
    public static String detectQuery(String url) {

        SearchType type = detectType(url);
        if (type != Others) {
            return type.extractQuery(url);
        }
        return "";
    }

    /**
     * Tags must match exactly and in this case. Null or an unknown tag gives Others, and Game,
     * Tickets and Website are never returned.
     */
    public static SearchType fromTag(String tag) {

        if ("mso".equals(tag)) {
            return WebPage;
        } else if ("news".equals(tag)) {
            return News;
        }else if ("app".equals(tag)) {
            return App;
        }else if ("video".equals(tag)) {
            return Movie;
        }else if ("images".equals(tag)) {
            return Image;
        }else if ("theme".equals(tag)) {
            return Theme;
        }else if ("wallpaper".equals(tag)) {
            return Wallpaper;
        }else if ("music".equals(tag)) {
            return Music;
        }else if ("quora".equals(tag)) {
            return Ask;
        }else if ("map".equals(tag)) {
            return Map;
        } else {
            return Others;
        }


    }
	
}
