/*
 * Holds parsing news grouped by exam date, plus the hasMoreData value as received.
 * clearArticleDatas and addAllArticleDatas replace or extend the groups while paging. getListDatas
 * turns the groups into one flat list, copying each group's date onto its articles.
 */
package com.alsatia.toefl.model.news;

import com.alsatia.toefl.model.Body;

import java.util.ArrayList;
import java.util.List;

public class ParsingObject extends Body<ParsingObject>{
	private int hasMoreData;
	/**
	 * Created empty so the clear and append calls work before any setter runs.
	 */
	private List<ArticleDatas> articleDatas = new ArrayList<ParsingObject.ArticleDatas>();

	public int getHasMoreData() {
		return hasMoreData;
	}

	public void setHasMoreData(int hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	public List<ArticleDatas> getArticleDatas() {
		return articleDatas;
	}

	public void setArticleDatas(List<ArticleDatas> articleDatas) {
		this.articleDatas = articleDatas;
	}

	/**
	 * Clears the existing list in place instead of swapping in a new one.
	 */
	public void clearArticleDatas() {
		if (articleDatas.size() > 0) {
			articleDatas.clear();
		}
	}

	public void addAllArticleDatas(List<ArticleDatas> _articles) {
		articleDatas.addAll(_articles);
	}

	/**
	 * Returns a fresh list on every call, groups in order and articles in order within each. A
	 * group dated D1 holding two articles yields two entries both carrying D1. The shared Articles
	 * objects are modified, and each group's articles list must be non-null.
	 */
	public List<Articles> getListDatas() {
		List<Articles> datas = new ArrayList<ParsingObject.Articles>();
		for (ArticleDatas header : articleDatas) {
			for (Articles article : header.articles) {
				article.examDateStr = header.examDateStr;
				datas.add(article);
			}
		}
		return datas;
	}

	public class ArticleDatas {
		private String examDateStr;
		private List<Articles> articles;

		public String getExamDateStr() {
			return examDateStr;
		}

		public void setExamDateStr(String examDateStr) {
			this.examDateStr = examDateStr;
		}

		public List<Articles> getArticles() {
			return articles;
		}

		public void setArticles(List<Articles> articles) {
			this.articles = articles;
		}
	}

	public class Articles {
		/**
		 * Filled from the enclosing group each time getListDatas runs.
		 */
		private String examDateStr;
		private String articleTitle;
		private String articleID;
		private String publishDateStr;
		private String articleUrl;

		public String getExamDateStr() {
			return examDateStr;
		}

		public void setExamDateStr(String examDateStr) {
			this.examDateStr = examDateStr;
		}

		public String getArticleUrl() {
			return articleUrl;
		}

		public void setArticleUrl(String articleUrl) {
			this.articleUrl = articleUrl;
		}

		public String getArticleID() {
			return articleID;
		}

		public void setArticleID(String articleID) {
			this.articleID = articleID;
		}

		public String getArticleTitle() {
			return articleTitle;
		}

		public void setArticleTitle(String articleTitle) {
			this.articleTitle = articleTitle;
		}

		public String getPublishDateStr() {
			return publishDateStr;
		}

		public void setPublishDateStr(String publishDateStr) {
			this.publishDateStr = publishDateStr;
		}
	}
}
