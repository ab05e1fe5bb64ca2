/*
 * Renders one page block by reading its template file line by line and expanding $$-delimited
 * placeholders into the shared output buffer. The constructor resolves the template path, strips a
 * leading byte-order mark, and feeds each line to workBlockLine. That method drops lines starting
 * with "///" and swaps each placeholder for a block value, for named blocks taken from the
 * PageWork, or for the block's "sub" children. Nested blocks go to BlockWorkFactory.buildTemplate
 * with the same StringBuffer and session, so their output lands inline at the placeholder.
 */
package com.zenberex.wuproject.template;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zenberex.utils.Split;
import com.zenberex.wuproject.BaseBlockWork;
import com.zenberex.wuproject.BlockWorkFactory;
import com.zenberex.wuproject.PageWork;
import com.zenberex.wuproject.ServerConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

import javax.servlet.http.HttpSession;

public class LinkTemplate extends BaseBlockWork
{
	/**
	 * Rendering happens entirely in the constructor; a missing or blank "template" key renders
	 * nothing.
	 */
	public LinkTemplate(PageWork pageWork, StringBuffer strBuff, JSONObject block, HttpSession session)
	{
		super(pageWork);
		
		String template = block.getString("template");
		if(template == null)
			return;
		template = template.trim();
		if(template.length() == 0)
			return;
		File templateFile = null;
		// A leading slash makes the path relative to the configured pages root; otherwise it is
		// relative to the current page's own directory. For example, "/common/head.html" resolves
		// to pagesPath/common/head.html.
		if(template.startsWith("/"))
		{
			template = template.substring(1);
			templateFile = new File(ServerConfig.getInstance().getPagesPath(), template);
		}
		else
		{
			templateFile = new File(m_pageWork.getPagePath(), template);
		}
		if((templateFile != null) && templateFile.exists())
		{
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(templateFile), "UTF-8"));
		        String line = reader.readLine();
	        	// Only the first line can carry the UTF-8 byte-order mark, which would otherwise
	        	// be copied into the output.
	        	if((line != null) && line.startsWith("\uFEFF"))
	        	{
	        		line = line.substring(1);
	        	}
	    		while (line != null)
	    		{
	    			workBlockLine(strBuff, line, block, session);
	    			line = reader.readLine();
	    		}
	    		reader.close();
			}
			catch(Exception ex)
			{
				// Lines appended before a read failure stay in the buffer.
				ex.printStackTrace();
			}
		}
		else
		{
			System.err.println("block:" + template + " is not exist!");
		}
	}

	private void workBlockLine(StringBuffer strBuff, String line, JSONObject block, HttpSession session)
	{
		if(block == null)
			return;
		// A line that starts with "///" after trimming is a template comment and is dropped
		// entirely, line break included; "///" elsewhere in a line is kept as text.
		if(line.indexOf("///") != -1)
		{
			String newLine = line.trim();
			if(newLine.startsWith("///"))
			{
				return;
			}
		}
		
		int index = line.indexOf("$$");
		if(index == -1)
		{
			strBuff.append(line);
			strBuff.append("\r\n");
			return;
		}
		// The loop treats odd positions as placeholders and even positions as the literal text
		// around them. So for "<p>$$title$$</p>", the title value lands between the two tags.
		List<String> list = Split.split(line, "$$");
		// A single element means the separator did not split the line, so the line is written as
		// is.
		if(list.size() <= 1)
		{
			strBuff.append(line);
			strBuff.append("\r\n");
			return;
		}
		strBuff.append(list.get(0));
		for(int i = 1; i < list.size(); i += 2)
		{
			String key = list.get(i);
			// The key's form picks the expansion: a "?" prefix includes named blocks, any "*"
			// renders the sub-blocks, and anything else is a data lookup.
			if(key.startsWith("?"))
			{
				doRequireTemplate(strBuff, key, block, session);
			}
			else
			{
				int pos = key.indexOf("*");
				if(pos != -1)
				{
					doFitTemplate(strBuff, key, block, pos, session);
				}
				else
				{
					String value = fetchData(block, key);
					strBuff.append(value);
				}
			}
			// Guards a final placeholder that has no text after it.
			if(i < list.size() - 1)
			{
				strBuff.append(list.get(i + 1));
			}
		}
		strBuff.append("\r\n");
	}

	/**
	 * Names beginning with "main" are looked up only as arrays; other names try a single object
	 * first and fall back to an array. Array elements that are not JSON objects are skipped.
	 */
	private void doRequireTemplate(StringBuffer strBuff, String key, JSONObject block, HttpSession session)
	{
		String name = key.substring(1);
		if(name.startsWith("main"))
		{
			JSONArray mainArray = m_pageWork.getArray(name);
			if(mainArray != null)
			{
				for(int i = 0; i < mainArray.size(); i++)
				{
					Object obj = mainArray.get(i);
					if(obj instanceof JSONObject)
					{
						BlockWorkFactory.buildTemplate(m_pageWork, strBuff, (JSONObject)obj, session);
					}
				}
			}
		}
		else
		{
			JSONObject requireBlock = m_pageWork.getObject(name);
			if(requireBlock != null)
			{
				BlockWorkFactory.buildTemplate(m_pageWork, strBuff, requireBlock, session);
			}
			else
			{
				JSONArray requireBlockArray = m_pageWork.getArray(name);
				if(requireBlockArray != null)
				{
					for(int i = 0; i < requireBlockArray.size(); i++)
					{
						Object obj = requireBlockArray.get(i);
						if(obj instanceof JSONObject)
						{
							BlockWorkFactory.buildTemplate(m_pageWork, strBuff, (JSONObject)obj, session);
						}
					}
				}
			}
		}
	}

	/**
	 * A bare "*" renders each sub-block directly, while a key such as "<li>*</li>" wraps every
	 * sub-block in the text before and after the star. Each sub-block's JSON gets "isLastIndex"
	 * set: true only for the last element of an array, and always true for a single object.
	 */
	private void doFitTemplate(StringBuffer strBuff, String key, JSONObject block, int flagPos, HttpSession session)
	{
		if(key.length() == 1)
		{
			Object sub = block.get("sub");
			if(sub instanceof JSONObject)
			{
				((JSONObject)sub).put("isLastIndex", true);
				BlockWorkFactory.buildTemplate(m_pageWork, strBuff, (JSONObject)sub, session);
			}
			else if(sub instanceof JSONArray)
			{
				JSONArray theArray = (JSONArray)sub;
				for(int j = 0; j < theArray.size(); j++)
				{
					JSONObject subBlock = theArray.getJSONObject(j);
					subBlock.put("isLastIndex", (j == (theArray.size() - 1)));
					BlockWorkFactory.buildTemplate(m_pageWork, strBuff, subBlock, session);
				}
			}
		}
		else
		{
			String part1 = key.substring(0, flagPos);
			String part2 = key.substring(flagPos + 1);
			Object sub = block.get("sub");
			if(sub instanceof JSONObject)
			{
				((JSONObject)sub).put("isLastIndex", true);
				strBuff.append(part1);
				BlockWorkFactory.buildTemplate(m_pageWork, strBuff, (JSONObject)sub, session);
				strBuff.append(part2);
			}
			else if(sub instanceof JSONArray)
			{
				JSONArray theArray = (JSONArray)sub;
				for(int j = 0; j < theArray.size(); j++)
				{
					JSONObject subBlock = theArray.getJSONObject(j);
					subBlock.put("isLastIndex", (j == (theArray.size() - 1)));
					strBuff.append(part1);
					BlockWorkFactory.buildTemplate(m_pageWork, strBuff, subBlock, session);
					strBuff.append(part2);
				}
			}
		}
	}
	
	/**
	 * Text after the first "|" is a fallback used when the value is missing or empty; for example,
	 * "title|Untitled" yields "Untitled" when title is absent or "".
	 */
	public String fetchData(JSONObject block, String key)
	{
		if(key == null)
			return "";
		int pos = key.indexOf("|");
		String defaultValue = "";
		if(pos != -1)
		{
			defaultValue = key.substring(pos + 1);
			key = key.substring(0, pos);
		}
		String value = fetchTheData(block, key);
		if((value != null) && (value.length() != 0))
			return value;
		return defaultValue;
	}
	
	/**
	 * Dotted keys walk nested objects: "a.b.c" reads block.a.b.c, and any missing or non-object
	 * step yields "".
	 */
	private String fetchTheData(JSONObject block, String key)
	{
		if(key.indexOf(".") != -1)
		{
			List<String> list = Split.split(key, ".");
			JSONObject currObject = block;
			for(int i = 0; i < list.size(); i++)
			{
				Object value = currObject.get(list.get(i));
				if(i == (list.size() - 1))
				{
					if(value != null)
					{
						return "" + value;
					}
					return "";
				}
				else
				{
					if(value instanceof JSONObject)
					{
						currObject = (JSONObject)value;
					}
					else
					{
						return "";
					}
				}
			}
			return "";
		}
		Object value = block.get(key);
		if(value != null)
		{
			return "" + value;
		}
		// This fallback applies only to undotted keys: a block without an id gets "O_" plus this
		// renderer's hash code.
		if("id".equals(key))
		{
			return "O_" + this.hashCode();
		}
		return "";
	}
}
