/*
 * Groups one template's parts as three lists, of clip-art entities, ImageBean items and text-art
 * entities, each stored and returned by reference without copying. A list that was never set is
 * null, so readers need to check before iterating.
 */
package com.solsalin.christmasgreetingcards.data;

import java.util.List;

public class TemplateBundle {
	private List<GreetingCardData.ClipArtEntity> ClipArtEntity;
	private List<ImageBean> IMAGEBean;
	private List<GreetingCardData.TextArtEntity> TextArtEntity;

	public List<GreetingCardData.ClipArtEntity> getClipArtEntity() {
		return ClipArtEntity;
	}

	public List<ImageBean> getIMAGEBean() {
		return IMAGEBean;
	}

	public List<GreetingCardData.TextArtEntity> getTextArtEntity() {
		return TextArtEntity;
	}

	public void setClipArtEntity(List<GreetingCardData.ClipArtEntity> ClipArtEntity) {
		this.ClipArtEntity = ClipArtEntity;
	}

	public void setIMAGEBean(List<ImageBean> IMAGEBean) {
		this.IMAGEBean = IMAGEBean;
	}
	public void setTextArtEntity(List<GreetingCardData.TextArtEntity> TextArtEntity) {
		this.TextArtEntity = TextArtEntity;
	}

}
