/*
 * Holds exam-memory news that arrives as groups of articles, each group tagged with an exam date,
 * plus the hasMoreData value as received. Paging clears the groups with clearArticleDatas or
 * appends more with addAllArticleDatas. getListDatas flattens all groups into one new list for
 * display, stamping each article with its group's date.
 */
package com.alsatia.toefl.model.news;

import com.alsatia.toefl.model.Body;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试回忆 新闻
 */
public class MemoriesObject extends Body<MemoriesObject>{
	private int hasMoreData;
	/**
	 * Starts empty so clearing and appending work before any setter runs.
	 */
	private List<ArticleDatas> articleDatas = new ArrayList<MemoriesObject.ArticleDatas>();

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
	 * Clears in place, so the next appended page replaces all earlier groups.
	 */
	public void clearArticleDatas() {
		if (articleDatas.size() > 0) {
			articleDatas.clear();
		}
	}

	/**
	 * Appends another page of groups after the existing ones.
	 */
	public void addAllArticleDatas(List<ArticleDatas> _articles) {
		articleDatas.addAll(_articles);
	}

	/**
	 * Builds a new list on each call, in group order and then article order. For example, a group
	 * dated D1 with two articles and one dated D2 with one article give three entries, the first
	 * two carrying D1. The date is written into the shared Articles objects themselves, and each
	 * group's articles list must be non-null.
	 */
	public List<Articles> getListDatas() {
		List<Articles> datas = new ArrayList<MemoriesObject.Articles>();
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
		 * Set from the enclosing group by getListDatas, which overwrites any earlier value.
		 */
		private String examDateStr;
		private String articleTitle;
		private String articleID;
		private String publishDateStr;
		private String articleAbstract;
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

		public String getArticleAbstract() {
			return articleAbstract;
		}

		public void setArticleAbstract(String articleAbstract) {
			this.articleAbstract = articleAbstract;
		}
	}
}
