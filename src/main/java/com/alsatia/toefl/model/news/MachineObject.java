/*
 * Holds a news page's payload: one enrollment banner and a flat list of article links. Both start
 * as empty objects rather than null. getListDatas hands back the live articles list, so
 * clearArticleDatas and addAllArticleDatas change the very list a caller already holds.
 */
package com.alsatia.toefl.model.news;

import com.alsatia.toefl.model.Body;

import java.util.ArrayList;
import java.util.List;

public class MachineObject extends Body<MachineObject> {
	private Enroll enrollActivity = new Enroll();
	private List<Articles> articles = new ArrayList<Articles>();

	public Enroll getEnrollActivity() {
		return enrollActivity;
	}

	public void setEnrollActivity(Enroll enrollActivity) {
		this.enrollActivity = enrollActivity;
	}

	public List<Articles> getArticles() {
		return articles;
	}

	public void setArticles(List<Articles> articles) {
		this.articles = articles;
	}

	/**
	 * Empties the list in place rather than replacing it, keeping references held by callers
	 * valid.
	 */
	public void clearArticleDatas() {
		if (articles.size() > 0) {
			articles.clear();
		}
	}

	/**
	 * Appends another page of articles after the existing ones.
	 */
	public void addAllArticleDatas(List<Articles> _articles) {
		articles.addAll(_articles);
	}

	/**
	 * Returns the same list object as getArticles, not a copy.
	 */
	public List<Articles> getListDatas() {
		return articles;
	}

	/**
	 * Enroll and Articles are inner, not static, classes, so each instance is tied to an enclosing
	 * MachineObject.
	 */
	public class Enroll {
		private String enrollActivityID;
		private String bannerTitle;
		private String activityUrl;

		public String getEnrollActivityID() {
			return enrollActivityID;
		}

		public void setEnrollActivityID(String enrollActivityID) {
			this.enrollActivityID = enrollActivityID;
		}

		public String getBannerTitle() {
			return bannerTitle;
		}

		public void setBannerTitle(String bannerTitle) {
			this.bannerTitle = bannerTitle;
		}

		public String getActivityUrl() {
			return activityUrl;
		}

		public void setActivityUrl(String activityUrl) {
			this.activityUrl = activityUrl;
		}
	}

	public class Articles {
		private String articleTitle;
		private String articleUrl;

		public String getArticleTitle() {
			return articleTitle;
		}

		public void setArticleTitle(String articleTitle) {
			this.articleTitle = articleTitle;
		}

		public String getArticleUrl() {
			return articleUrl;
		}

		public void setArticleUrl(String articleUrl) {
			this.articleUrl = articleUrl;
		}
	}
}
