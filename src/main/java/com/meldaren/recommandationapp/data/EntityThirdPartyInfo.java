package com.meldaren.recommandationapp.data;

import java.io.Serializable;

/**
 * A third-party source of an entity (shop, video site...): its name, page url and icon url.
 * fastjson fills it through the setters, so the property names are the JSON keys.
 */
public class EntityThirdPartyInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String url;
	private String icon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
