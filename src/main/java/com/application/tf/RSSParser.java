/*
 * Turns an RSS XML string into a list of RSSFeedData items using a pull parser. parse walks the
 * events once, starting a new item at each item start tag and filling it from the child tags that
 * follow. getList then returns the result. list is null until parse runs and again after
 * clearList, so parse must come first.
 */
package com.application.tf;

import android.util.Xml;

import com.application.data.RSSFeedData;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class RSSParser
{
	/**
	 * Holds items in the order their link tags were read.
	 */
	private ArrayList<RSSFeedData> list;

	public  ArrayList<RSSFeedData> getList()
	{
		return list;
	}
	
	/**
	 * Empties the list, then drops it; getList returns null until the next parse.
	 */
	public void clearList()
	{
		list.clear();
		list=null;
	}

	public void parse(StringReader sr)
	{
		
		XmlPullParser parser = Xml.newPullParser();

		try
		{   
			
			parser.setInput(sr);
			
			boolean done = false;  
			
			RSSFeedData currentFeedData=null;  
			int eventType = parser.getEventType();
			
			// Created after setInput, so if setInput throws, the previous list stays in place.
			list=new ArrayList<RSSFeedData>();

			       
			while (eventType != XmlPullParser.END_DOCUMENT && !done)
			{
				String name = null;
				
				switch (eventType)
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						
						name = parser.getName();
						
						// Each item start tag replaces the current item, so tags read later fill
						// the newest one.
						if (name.equalsIgnoreCase("item"))
						{   
							currentFeedData = new RSSFeedData();                            
						}
						
						// tags before the first <item> belong to the channel and are skipped
						if (currentFeedData !=null)
						{
							if (name.equalsIgnoreCase("title"))
							{
								currentFeedData.setTitle(parser.nextText().replace("\u00e2\u0080\u0093", ""));
							}
							else if (name.equalsIgnoreCase("description")) 
							{
								String str=parser.nextText();
								// the description carries the text followed by an optional <img> tag
								String[] strArr=str.split("<img src=");
								
								// split drops trailing empty strings, so a description made only
								// of the img marker yields an empty array, and the raw text is
								// stored instead.
								if(strArr.length>=1)
								{
									String desc = strArr[0].replace("\"", "");
									
									if(desc.contains("<br"))
										desc = desc.substring(0, desc.indexOf("<br"));
									
									String img = "";
									if(strArr.length >= 2) 
										img = strArr[1];
									
									img = img.replace(" align=right", "");
									img = img.replace(" align=left", "");
									img = img.replace(" align=center", "");
									
									img = img.replace(" height=49", "");
									img = img.replace(" width=41", "");
									
									img = img.replace("\"", "");
									
									if(img.contains(" style"))
										img = img.substring(0, img.indexOf(" style"));
									
									img = img.trim();
									currentFeedData.setImageLink(img);
									
									desc = desc.replace("<br />", "");
									desc = desc.replace("<br/>", "");
									desc = desc.replace("<div>", "");
									desc = desc.replace("\u00e2\u0080\u0093", "-");
									
									currentFeedData.setDescription(desc.trim());
									currentFeedData.setDescription1(desc.trim());
								}
								else
								{
									currentFeedData.setDescription(str);
								}
							}
							else if (name.equalsIgnoreCase("link")) 
							{
								// An item joins the list only when its link tag is reached, once
								// per link tag; tags after the link still update the same object.
								currentFeedData.setLink(parser.nextText());
								list.add(currentFeedData);
							}
							else if (name.equalsIgnoreCase("author")) 
							{
								currentFeedData.setAuthor(parser.nextText());
							}
							else if (name.equalsIgnoreCase("comments")) 
							{
								currentFeedData.setComments(parser.nextText());
							}
							else if (name.equalsIgnoreCase("pubDate"))
							{
								currentFeedData.setPubDate(parser.nextText());
							}
							else if(name.equalsIgnoreCase("origLink"))
							{
								currentFeedData.setFeedburner(parser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						
						break;
				}
				eventType = parser.next();
			} 
		}
		catch (Exception e)
		{
			// Any parse error ends the loop; items added so far stay in the list.
			e.printStackTrace();
		}
		
	}
}
