/*
 * Subclass that adds nothing: the same binding as CloudCollectionAdapter under a separate type.
 */
package cn.soltetro.adapter;

import android.content.Context;

/**
 * 收藏专辑的适配器: 与收藏电台的行相同(图标、名称、地址)
 */
public class CloudCollectionAdapter_album extends CloudCollectionAdapter {

	public CloudCollectionAdapter_album(Context context) {
		super(context);
	}
}
