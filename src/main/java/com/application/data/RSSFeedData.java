/*
 * Holds one feed item's fields as strings that all start as "", so a field never set reads as
 * empty text rather than null. The class only stores and returns values; it parses no date and
 * opens no link.
 */
package com.application.data;

/**
 * One item of the news feed.
 */
public class RSSFeedData {
	private String title = "";
	private String description = "";
	/**
	 * A field separate from description. Nothing here derives one from the other or keeps them in
	 * step.
	 */
	private String description1 = "";
	/**
	 * imageLink and imagePath are independent strings; setting one leaves the other unchanged.
	 */
	private String imageLink = "";
	private String imagePath = "";
	private String link = "";
	private String author = "";
	private String comments = "";
	/**
	 * Kept as text in whatever form it was set; it is never parsed as a date.
	 */
	private String pubDate = "";
	private String feedburner = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription1() {
		return description1;
	}

	public void setDescription1(String description1) {
		this.description1 = description1;
	}

	public String getImageLink() {
		return imageLink;
	}

	public void setImageLink(String imageLink) {
		this.imageLink = imageLink;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getFeedburner() {
		return feedburner;
	}

	public void setFeedburner(String feedburner) {
		this.feedburner = feedburner;
	}
}
